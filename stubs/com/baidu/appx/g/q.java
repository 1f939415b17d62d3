/*
 * Stand-in for the ad library's logger, which is outside code that can't be had: writes each
 * message to the Android log.
 */
package com.baidu.appx.g;

import android.util.Log;

public class q {
	public static void a(String message) {
		Log.d("appx", message);
	}
}
