/*
 * The u is built once, on first use of x, through the JVM's class initialization.
 */
package com.baidu.appx.a;

/**
 * Holds the single resource cache that u.a() returns.
 */
final class x {
	static final u a = new u();
}
