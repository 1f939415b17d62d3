/*
 * Progress callback of decoder b, which calls it from run on the decoding thread.
 */
package com.baidu.appx.d;

/**
 * Listener of the GIF decoder b: status n after frame n is decoded, -1 when the stream is done.
 * success is false when the stream is not a GIF.
 */
interface a {
	void a(boolean success, int status);
}
