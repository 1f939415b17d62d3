/*
 * Invalidates the held view on every message, ignoring its contents, on the looper of the thread
 * that built this handler.
 */
package com.baidu.appx.d;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the GIF view on its own thread for each message.
 */
final class e extends Handler {
	final d view;

	e(d view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.invalidate();
	}
}
