/*
 * Stores the bind state under "bind_flag" in the default preferences, committed at once.
 */
package com.belroren.spacepar.util;

import android.content.Context;

/**
 * Push helpers: remembers whether the device is bound to the push service.
 */
public class Utils {

	public static void setBind(Context context, boolean flag) {
		PreferenceUtils.setPrefBoolean(context, "bind_flag", flag);
	}
}
