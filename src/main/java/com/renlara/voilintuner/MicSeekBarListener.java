/*
 * Keeps the dialog's number label in step with the sensitivity slider while it moves; nothing is
 * saved here, so Cancel leaves the stored setting untouched.
 */
package com.renlara.voilintuner;

import android.widget.SeekBar;
import android.widget.TextView;

class MicSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SetPanelItemClickListener outer;
    final TextView valueView;
    final SeekBar seekBar;

    MicSeekBarListener(SetPanelItemClickListener outer, TextView valueView, SeekBar seekBar) {
        this.outer = outer;
        this.valueView = valueView;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
        // The stored slider is the one this listener is registered on, so this equals progress.
        valueView.setText(String.valueOf(this.seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar slider) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar slider) {

    }
}
