/*
 * Opens SetPanelActivity under Robolectric and works its settings list lvSet. A row click through
 * the list shadow opens a dialog, fetched as the latest AlertDialog, and press() clicks a dialog
 * button, then idles the main looper so anything the click posted has run. The sensitivity lives
 * as int mic in the private SharedPreferences file config, read back with -1 meaning unset, and
 * row 0's tvValue shows it.
 */
package com.renlara.voilintuner.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlara.voilintuner.R;
import com.renlara.voilintuner.SetPanelActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SetPanelActivity activity;
	private ListView list;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(SetPanelActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lvSet);
	}

	private AlertDialog click(int row) {
		shadowOf(list).performItemClick(row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rowValue() {
		return ((TextView) list.getChildAt(0).findViewById(R.id.tvValue)).getText().toString();
	}

	private int savedMic() {
		return activity.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("mic", -1);
	}

	@Test
	public void listsSensitivityHelpAndAbout() {
		assertEquals(3, list.getAdapter().getCount());
		String[] names = {activity.getString(R.string.mic_sensity), activity.getString(R.string.help),
				activity.getString(R.string.about)};
		// Sensitivity shows 5 before anything is saved; the help and about rows carry empty
		// values.
		String[] values = {"5", "", ""};
		for (int row = 0; row < 3; row++) {
			Map item = (Map) list.getItemAtPosition(row);
			assertEquals(names[row], item.get("name"));
			assertEquals(values[row], item.get("value"));
		}
		assertEquals("5", rowValue());
	}

	@Test
	public void sensitivityDialogSavesOnOkOnly() {
		AlertDialog dialog = click(0);
		SeekBar slider = (SeekBar) dialog.findViewById(R.id.sb);
		assertEquals(5, slider.getProgress());
		slider.setProgress(8);
		// The label follows the slider while the dialog is open, before anything is saved.
		assertEquals("8", ((TextView) dialog.findViewById(R.id.tvMicValue)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals(8, savedMic());
		assertEquals("8", rowValue());
		// A freshly built AudioService picks up the saved level: mic 8 gives threshold 10000.
		assertEquals(10000, new AudioService(activity).threshold);

		dialog = click(0);
		slider = (SeekBar) dialog.findViewById(R.id.sb);
		assertEquals(8, slider.getProgress());
		slider.setProgress(2);
		// Cancel discards the slider move to 2: the stored value and the row both stay 8.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(8, savedMic());
		assertEquals("8", rowValue());
	}

	@Test
	public void helpAndAboutShowTheirTexts() {
		TextView help = (TextView) shadowOf(click(1)).getView();
		assertEquals(activity.getString(R.string.help_content), help.getText().toString());

		TextView about = (TextView) shadowOf(click(2)).getView();
		// The about text is Ver and a space, the ver string, a newline, then about_content.
		assertEquals("Ver " + activity.getString(R.string.ver) + "\n" + activity.getString(R.string.about_content),
				about.getText().toString());
	}
}
