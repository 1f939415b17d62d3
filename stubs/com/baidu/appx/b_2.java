/*
 * Stand-in for the ad service's banner listener, which is not rebuilt here: the five callbacks
 * that AdListener implements. The stand-in banner a_2 calls d() when the banner is clicked.
 */
package com.baidu.appx;

public interface b_2 {
	void a();

	void b();

	void c();

	/** The banner was clicked. */
	void d();

	void e();
}
