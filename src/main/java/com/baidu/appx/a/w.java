/*
 * Download callback that hands the fetched stream to u.access$200 with the target path: a.g(), the
 * file separator, b, then u.access$100 of the url.
 */
package com.baidu.appx.a;

import java.io.File;
import java.io.InputStream;

/**
 * Download of one icon: saves it in the cache directory as resName plus the extension that the
 * url ends with.
 */
final class w implements com.baidu.appx.g.d {
	final u a;
	final String b;

	w(u cache, String resName) {
		this.a = cache;
		this.b = resName;
	}

	public void a(String url, InputStream is) {
		u.access$200(a, is, a.g() + File.separator + b + u.access$100(a, url));
	}
}
