/*
 * Each timer tick only sends empty message 0 to the activity's uiHandler, so handling runs on that
 * handler's thread.
 */
package com.renlara.voilintuner;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    final MainActivity activity;

    RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.uiHandler.sendEmptyMessage(0);
    }
}
