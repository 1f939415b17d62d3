/*
 * Handles MainActivity's UI messages. Message 0 sends the latest pitch to the tuner graph, and
 * message 1 disarms the double-back exit.
 */
package com.renlara.voilintuner;

import android.os.Handler;
import android.os.Message;

final class UiHandler extends Handler {
	UiHandler(MainActivity activity) {
		super();
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case 0:
				// A reading of 0, or no service, falls back to lastFrequency; a nonzero reading
				// replaces it.
				float f = 0;
				if (activity.audioService!=null) {
					f = activity.audioService.getPitch();
				}
	
			//本次未取到频率时沿用上次的频率
				if (f==0)
					f=activity.lastFrequency;
				else
					activity.lastFrequency=f;
					
					// Rounds to 0.1 Hz: 440.26 becomes 440.3.
					f=Math.round(f*10)/10f;
	
					if (activity.tunerGraph!=null)
						activity.tunerGraph.setFrequency(f);	
	
				break;
			case 1:
				activity.exitArmed=false;
				break;		
		}
	}

	final MainActivity activity;
}
