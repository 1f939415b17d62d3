/*
 * Stand-in for the ad server's resource query callback, which is outside code that can't be had.
 */
package com.baidu.appx.f;

import java.util.HashMap;

public interface b {
	void a(HashMap map);
}
