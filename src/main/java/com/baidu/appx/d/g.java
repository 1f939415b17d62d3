/*
 * GifViewTest picks each mode through the view's a(g) call before handing it a stream.
 */
package com.baidu.appx.d;

/**
 * Decode modes of d: WAIT_FINISH shows the GIF once the whole stream is decoded, SYNC_DECODER
 * shows each frame as soon as it is decoded, COVER shows the first frame and plays the rest once
 * the stream is decoded.
 */
public enum g {
	WAIT_FINISH, SYNC_DECODER, COVER
}
