/*
 * Handles the OK button of the microphone sensitivity dialog: it copies the slider value into the
 * settings activity, persists it through ConfigStore, and updates both the tapped list row's text
 * and that row's backing map so later rebinds show the same value.
 */
package com.renlara.voilintuner;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

class MicSaveClickListener implements DialogInterface.OnClickListener {
    final SetPanelItemClickListener outer;
    final SeekBar seekBar;
    final View view;
    /**
     * Row data map from the list view; its "value" key mirrors what the row displays.
     */
    final HashMap itemData;

    MicSaveClickListener(SetPanelItemClickListener outer, SeekBar seekBar, View view, HashMap itemData) {
        this.outer = outer;
        this.seekBar = seekBar;
        this.view = view;
        this.itemData = itemData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Save configuration
        this.outer.activity.micSensity = this.seekBar.getProgress();
        this.outer.activity.config.saveMic(this.outer.activity.micSensity);
        // Refresh view
        TextView listItemValue = (TextView) this.view.findViewById(R.id.tvValue);
        listItemValue.setText(String.valueOf(this.outer.activity.micSensity));
        // Refresh data bound to listView
        this.itemData.put("value", String.valueOf(this.outer.activity.micSensity));
    }
}
