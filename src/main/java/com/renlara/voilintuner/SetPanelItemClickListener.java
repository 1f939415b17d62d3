/*
 * Opens a dialog for the tapped settings row, chosen by whether the row's "name" ends with the mic
 * sensitivity, help or about string; the first match wins and other rows do nothing. The mic
 * dialog edits activity.micSensity on a slider, with MicSeekBarListener echoing the value and
 * MicSaveClickListener saving it on OK, while Cancel just closes. Help and about show fixed text.
 */
package com.renlara.voilintuner;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

final class SetPanelItemClickListener implements AdapterView.OnItemClickListener {
    final SetPanelActivity activity;

    SetPanelItemClickListener(SetPanelActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view,
                            final int position, final long id) {
        // Rows are maps holding at least "name"; the mic row's "value" is rewritten on save.
        final HashMap item = (HashMap) this.activity.listView.getItemAtPosition(position);
        String name = (String) item.get("name");
        String ok = this.activity.getString(R.string.BtnOK);
        String cancel = this.activity.getString(R.string.BtnCancel);

        if (name.endsWith(this.activity.getResources().getString(R.string.mic_sensity))) {
            // The tapped row is passed as the view to reuse; the view returned is the one
            // MicSaveClickListener relabels on OK.
            final View listItemView = this.activity.listView.getAdapter().getView(position, view,
                    this.activity.listView);
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(name);
            LayoutInflater inflater = (LayoutInflater)
                    this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the builder's setView attaches it to the dialog.
            View dialogView = inflater.inflate(R.layout.set_item_mic_sensity, null);
            final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.sb);
            final TextView textView = (TextView) dialogView.findViewById(R.id.tvMicValue);

            // The range 0 to 10 gives AudioService thresholds of 2000 to 12000; the slider and
            // label start at the current setting.
            seekBar.setMax(10);
            seekBar.setProgress(activity.micSensity);
            textView.setText(String.valueOf(activity.micSensity));
            seekBar.setOnSeekBarChangeListener(new MicSeekBarListener(this, textView, seekBar));
            b.setView(dialogView);
            b.setPositiveButton(ok, new MicSaveClickListener(this, seekBar, listItemView, item));
            b.setNegativeButton(cancel, null);
            b.show();
        } else if(name.endsWith(this.activity.getResources().getString(R.string.help))) {
            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this.activity);
            helpBuilder.setTitle(name);
            TextView helpTextView = new TextView(this.activity);
            helpTextView.setBackgroundColor(0xFFFFFFFF);
            helpTextView.setText(this.activity.getResources().getString(R.string.help_content));
            helpBuilder.setView(helpTextView);
            helpBuilder.setPositiveButton(ok, null);
            helpBuilder.show();
        } else if(name.endsWith(this.activity.getResources().getString(R.string.about))) {
            AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this.activity);
            aboutBuilder.setTitle(name);
            TextView aboutTextView = new TextView(this.activity);
            aboutTextView.setBackgroundColor(0xFFFFFFFF);
            // Puts the version string resource on its own line before the about text.
            aboutTextView.setText("Ver " + this.activity.getResources().getString(R.string.ver) + "\n" +
                    this.activity.getResources().getString(R.string.about_content));
            aboutBuilder.setView(aboutTextView);
            aboutBuilder.setPositiveButton(ok, null);
            aboutBuilder.show();
        }
    }
}
