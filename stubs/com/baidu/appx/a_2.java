/*
 * Stand-in for the ad service's banner view, which is not rebuilt here. It fetches nothing: it
 * shows a solid strip with the word "Ad", a() redraws it, and a click on it calls its listener's
 * d(), the ad click.
 */
package com.baidu.appx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class a_2 extends TextView {
	private b_2 listener;

	public a_2(Context context, String apiKey, String placeId) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF3F51B5);
		setClickable(true);
	}

	public void setAdSize(int size) {
	}

	public void setAdListener(b_2 listener) {
		this.listener = listener;
	}

	/** Redraws the banner. */
	public void a() {
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			listener.d();
		}
		return true;
	}
}
