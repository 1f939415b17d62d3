/*
 * Stand-in for the ad server's resource query, which is outside code that can't be had. The
 * resource description is fetched from the url in the system property appx.server (no default:
 * without it nothing is fetched) with "?version=" and the local version appended, read as
 * key=value lines, and handed to the callback as a HashMap.
 */
package com.baidu.appx.f;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class a {
	public static void a(String localVersion, b callback) {
		String server = System.getProperty("appx.server");
		if (server != null) {
			com.baidu.appx.g.c.a().a(server + "?version=" + localVersion, new Answer(callback));
		}
	}

	private static final class Answer implements com.baidu.appx.g.d {
		final b callback;

		Answer(b callback) {
			this.callback = callback;
		}

		public void a(String url, InputStream is) {
			Properties answer = new Properties();
			try {
				answer.load(is);
			} catch (Exception e) {
				com.baidu.appx.g.q.a("resource query failed: " + e);
				return;
			}
			callback.a(new HashMap(answer));
		}
	}
}
