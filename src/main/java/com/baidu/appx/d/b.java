/*
 * Decodes a GIF stream on its own thread with Glide's StandardGifDecoder, serving as that
 * decoder's bitmap provider by allocating fresh bitmaps and arrays and releasing nothing. run()
 * appends each frame and its delay to two parallel lists under the object's lock, so another
 * thread may call b(), c() and d() while decoding goes on. a() ends the loop and empties both
 * lists. The cursor current indexes both lists and wraps over however many frames exist at that
 * moment.
 */
package com.baidu.appx.d;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decoder thread: reads a GIF stream and decodes its frames one by one. The listener hears
 * (true, n) after frame n and (true, -1) at the end; a stream that is not a GIF gives (false, -1).
 * Fields a and b are the width and height, 0 until known.
 */
final class b extends Thread implements GifDecoder.BitmapProvider {
	/** A GIF frame's usual delay in ms, given while no frame's own delay is known. */
	static final int DEFAULT_DELAY = 100;

	int a = 0;
	int b = 0;
	private final InputStream stream;
	private final a listener;
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();
	private int current = 0;
	private volatile boolean stopped = false;

	b(InputStream is, a listener) {
		this.stream = is;
		this.listener = listener;
	}

	public void run() {
		StandardGifDecoder decoder = new StandardGifDecoder(this);

		// A non-OK read status and a stream with no frames are both reported as failure, leaving
		// width and height at 0.
		if (decoder.read(stream, 0) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
			listener.a(false, -1);
			return;
		}
		a = decoder.getWidth();
		b = decoder.getHeight();

		// n starts at 1, so the status sent equals the number of frames stored so far.
		for (int n = 1; n <= decoder.getFrameCount() && !stopped; n++) {
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			synchronized (this) {
				frames.add(frame);
				delays.add(decoder.getNextDelay());
			}
			listener.a(true, n);
		}
		if (!stopped) {
			listener.a(true, -1);
		}
	}

	/** Stops decoding and drops the frames. */
	synchronized void a() {
		stopped = true;
		frames.clear();
		delays.clear();
	}

	/** Number of frames decoded. */
	synchronized int b() {
		return frames.size();
	}

	/** The current frame, null before the first. */
	synchronized Bitmap c() {
		return frames.isEmpty() ? null : frames.get(current);
	}

	/** Steps to the next decoded frame and gives its delay in ms. */
	synchronized int d() {
		if (frames.isEmpty()) {
			return DEFAULT_DELAY;
		}
		// Example: with 3 frames decoded and current at 2, the cursor wraps to 0 and frame 0's
		// delay is returned.
		current = (current + 1) % frames.size();
		return delays.get(current);
	}

	public Bitmap obtain(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public void release(Bitmap bitmap) {
	}

	public byte[] obtainByteArray(int size) {
		return new byte[size];
	}

	public void release(byte[] bytes) {
	}

	public int[] obtainIntArray(int size) {
		return new int[size];
	}

	public void release(int[] array) {
	}
}
