/*
 * Loops until view.c is false or an interrupt arrives; unpaused cycles store a.c() in view.b and
 * message handler k, while paused ones reuse the last delay.
 */
package com.baidu.appx.d;

/**
 * Frame thread: while the view's field c holds, and unless its field d pauses it, steps the
 * decoder to its next frame, shows it and waits that frame's delay.
 */
final class f extends Thread {
	final d view;

	f(d view) {
		this.view = view;
	}

	public void run() {
		int delay = b.DEFAULT_DELAY;

		while (view.c) {
			if (!view.d) {
				delay = view.a.d();
				view.b = view.a.c();
				view.k.sendEmptyMessage(0);
			}
			try {
				sleep(delay);
			} catch (InterruptedException ie) {
				return;
			}
		}
	}
}
