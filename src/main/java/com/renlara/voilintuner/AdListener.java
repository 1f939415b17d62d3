/*
 * Ad listener for MainActivity; only its d() callback acts, granting ad-free time.
 */
package com.renlara.voilintuner;

import android.widget.Toast;

import com.baidu.appx.b_2;

class AdListener implements b_2 {
	
	AdListener(MainActivity activity) {
		super();
		this.activity=activity;
	}
	
	@Override
	public void a() {
	}

	@Override
	public void b() {
	}

	@Override
	public void c() {
	}

	@Override
	public void d() {
		//点击广告后获得24小时无广告时间
		long t;
		t=System.currentTimeMillis();
		
		// 86400000 ms is 24 hours. The toast and banner refresh happen only if the trial file
		// write succeeded.
		if (activity.saveTrialTimes(t, t+86400000L)) {
			Toast.makeText(activity, R.string.UserClickAdMsg, Toast.LENGTH_LONG).show();
			activity.refreshAd();
		}
	}

	@Override
	public void e() {
	}

	final MainActivity activity;
}
