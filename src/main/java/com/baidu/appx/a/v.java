/*
 * Callback that passes each answer map unchanged, with the u it holds, to u.access$300.
 */
package com.baidu.appx.a;

import java.util.HashMap;

/**
 * Answer of the server's resource query: hands the resource description to the cache.
 */
final class v implements com.baidu.appx.f.b {
	final u a;

	v(u cache) {
		this.a = cache;
	}

	public void a(HashMap map) {
		u.access$300(a, map);
	}
}
