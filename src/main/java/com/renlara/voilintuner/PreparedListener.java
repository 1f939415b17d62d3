/*
 * Starts playback on the activity's shared MediaPlayer once it reports prepared.
 */
package com.renlara.voilintuner;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	PreparedListener(MainActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		activity.mediaPlayer.start();
	}

	final MainActivity activity;
}
