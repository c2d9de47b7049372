/*
 * Wraps android.util.Log with a default tag and a level gate: each method logs only when Loglevel
 * is strictly greater than that method's constant. With Loglevel at 0, no method logs. A value of
 * 3 would let v and d through but not i, w or e.
 */
package com.belroren.spacepar.util;

import android.util.Log;

public class ManagerLog {
    private static final String TAG = "Spacepar";
    /**
     * Raising this enables more methods, lowest constant first; e needs a value of at least 6.
     */
    private static int Loglevel = 0; //日志打印级别
    private static int VERBOSE=1;
    private static int DEBUG=2;
    private static int INFO=3;
    private static int WARN=4;
    private static int ERROR=5;
    
    public static void v(String msg) {
        if (Loglevel>VERBOSE) {
            Log.v(TAG, msg);
        }
    }
 
    public static void d(String msg) {
        if (Loglevel>DEBUG) {
            Log.d(TAG, msg);
        }
    }
 
    public static void i(String msg) {
        if (Loglevel>INFO) {
            Log.i(TAG, msg);
        }
    }
 
    public static void w(String msg) {
        if (Loglevel>WARN) {
            Log.w(TAG, msg);
        }
    }
 
    public static void e(String msg) {
        if (Loglevel>ERROR) {
            Log.e(TAG, msg);
        }
    }
   
    /**
     * The two-argument overloads apply the same gate but log under the caller's tag instead of
     * TAG.
     */
    public static void v(String tag, String msg) {
        if (Loglevel>VERBOSE) {
            Log.v(tag, msg);
        }
    }
 
    public static void d(String tag, String msg) {
        if (Loglevel>DEBUG) {
            Log.d(tag, msg);
        }
    }
 
    public static void i(String tag, String msg) {
        if (Loglevel>INFO) {
            Log.i(tag, msg);
        }
    }
 
    public static void w(String tag, String msg) {
        if (Loglevel>WARN) {
            Log.w(tag, msg);
        }
    }
 
    public static void e(String tag, String msg) {
        if (Loglevel>ERROR) {
            Log.e(tag, msg);   
        }
    }
}
