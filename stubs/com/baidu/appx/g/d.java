/*
 * Stand-in for the ad library's download callback, which is outside code that can't be had.
 */
package com.baidu.appx.g;

import java.io.InputStream;

public interface d {
	/** Receives the response of url; the downloader closes the stream afterwards. */
	void a(String url, InputStream is);
}
