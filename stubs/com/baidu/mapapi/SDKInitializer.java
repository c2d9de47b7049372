// Stand-in for the Baidu Map SDK's SDKInitializer: nothing to set up, the stand-in map needs no engine or key.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty here, unlike the SDK's, which sets up its native map engine.
	 */
	public static void initialize(Context context) {
	}
}
