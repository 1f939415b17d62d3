/*
 * Stand-in for the ad library's storage helper, which is outside code that can't be had.
 */
package com.baidu.appx.g;

import android.os.Environment;

public class k {
	/** The external storage directory's path while it is mounted, else null. */
	public static String b() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}
}
