/*
 * Stand-in for the ad library's downloader, which is outside code that can't be had: fetches each
 * url with HttpURLConnection on one background thread, in the order asked, and hands the url and
 * the response stream to the callback.
 */
package com.baidu.appx.g;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
	private static final c instance = new c();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static c a() {
		return instance;
	}

	public void a(String url, d callback) {
		worker.execute(new Download(url, callback));
	}

	private static final class Download implements Runnable {
		final String url;
		final d callback;

		Download(String url, d callback) {
			this.url = url;
			this.callback = callback;
		}

		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = connection.getInputStream();
				try {
					callback.a(url, is);
				} finally {
					is.close();
					connection.disconnect();
				}
			} catch (Exception e) {
				q.a("download failed: " + url + " " + e);
			}
		}
	}
}
