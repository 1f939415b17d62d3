/*
 * Launches MainActivity under Robolectric and checks its visible state and its stored trial pair,
 * which decides whether the banner container holds the stub banner a_2. launch() can seed the
 * trial file renlara.ini with two longs before start, and it tears down any earlier activity, so
 * each test has one live activity and the @After hook ends the last. Files written by one launch
 * stay for the next within a test.
 */
package com.renlara.voilintuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.appx.a_2;
import com.renlara.voilintuner.Service.Note;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final long DAY = 86400000L;
	private ActivityController<MainActivity> controller;

	/** Launches MainActivity as Android does, after writing the trial file when times are given. */
	private MainActivity launch(long... trialTimes) throws Exception {
		// Only an exact pair is written; launch() with no times keeps whatever trial file already
		// exists.
		if (trialTimes.length == 2) {
			File trial = new File(RuntimeEnvironment.getApplication().getFilesDir(), "renlara.ini");
			FileOutputStream stream = new FileOutputStream(trial);
			stream.write(MainActivity.longToBytes(trialTimes[0]));
			stream.write(MainActivity.longToBytes(trialTimes[1]));
			stream.close();
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void stopTuner() {
		controller.pause().stop().destroy();
	}

	private static int background(MainActivity activity, int id) {
		// Drawables are compared by the resource id the Robolectric shadow recorded when each was
		// created.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int bannerCount(MainActivity activity) {
		return ((RelativeLayout) activity.findViewById(R.id.appx_banner_container)).getChildCount();
	}

	@Test
	public void startChoosesGAndShowsBannerWithoutAdFreeTime() throws Exception {
		MainActivity activity = launch(0, 0);

		assertEquals(Note.NOTE_G, activity.currentNote);
		assertEquals(R.drawable.tab_press, background(activity, R.id.btnG));
		for (int id : new int[] {R.id.btnD, R.id.btnA, R.id.btnE}) {
			assertEquals(R.drawable.tab_normal, background(activity, id));
		}
		// 196.0Hz is the standard G3 pitch of the violin's lowest string, the note selected at
		// start.
		assertEquals("196.0Hz", ((TextView) activity.findViewById(R.id.tvStd)).getText().toString());
		assertEquals(1, bannerCount(activity));
	}

	@Test
	public void stringButtonSetsTargetAndHighlight() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.btnD).performClick();

		// 293.7 Hz is the D4 string; the graph's target takes the same value exactly.
		assertEquals("293.7Hz", ((TextView) activity.findViewById(R.id.tvStd)).getText().toString());
		assertEquals(293.7f, activity.tunerGraph.getTargetFrequency(), 0f);
		assertEquals(R.drawable.tab_press, background(activity, R.id.btnD));
		for (int id : new int[] {R.id.btnG, R.id.btnA, R.id.btnE}) {
			assertEquals(R.drawable.tab_normal, background(activity, id));
		}
	}

	@Test
	public void playButtonPlaysChosenStringTone() throws Exception {
		MainActivity activity = launch();
		Uri uri = Uri.parse("android.resource://com.renlara.voilintuner/" + R.raw.a);
		DataSource source = DataSource.toDataSource(activity, uri);
		// Registers a 1000 ms duration with no preparation delay for the A tone's data source; the
		// shadow media player rejects sources without registered info.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));

		activity.findViewById(R.id.btnA).performClick();
		activity.findViewById(R.id.btnPlay).performClick();
		// Runs the work the clicks queued on the main looper before the player is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(source, shadowOf(activity.mediaPlayer).getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void backKeyArmsExitForTwoSeconds() throws Exception {
		MainActivity activity = launch();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.exitArmed);
		assertEquals(activity.getString(R.string.back_exit_tip), ShadowToast.getTextOfLatestToast());

		// Advances the paused main looper's clock by 2000 ms, running tasks due by then, so
		// exitArmed must be cleared within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(activity.exitArmed);
	}

	@Test
	public void menuKeyAndSettingsButtonOpenSettings() throws Exception {
		MainActivity activity = launch();

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetPanelActivity.class.getName(), started.getComponent().getClassName());

		activity.findViewById(R.id.btnSet).performClick();
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetPanelActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void bannerClickGivesOneDayWithoutAds() throws Exception {
		MainActivity activity = launch(0, 0);
		a_2 banner = (a_2) ((RelativeLayout) activity.findViewById(R.id.appx_banner_container)).getChildAt(0);
		// Clears the invalidation flag so the later check reflects invalidations after the click.
		shadowOf(banner).clearWasInvalidated();

		banner.performClick();

		long[] times = activity.loadTrialTimes();
		// The click stores the pair (now, now + DAY); the next check allows up to a minute between
		// the click and reading the clock.
		assertEquals(DAY, times[1] - times[0]);
		assertTrue(Math.abs(System.currentTimeMillis() - times[0]) < 60000);
		assertEquals(activity.getString(R.string.UserClickAdMsg), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(banner).wasInvalidated());
		// A relaunch reads back that day-long pair and shows no banner.
		assertEquals(0, bannerCount(launch()));
	}

	@Test
	public void trialRulesDecideTheBanner() throws Exception {
		// The first launch writes (now, now) and shows no banner; that zero span counts as no ad-free time later.
		assertEquals(0, bannerCount(launch()));
		assertEquals(1, bannerCount(launch()));

		long now = System.currentTimeMillis();
		// Worked against the asserts, with 3600000 ms one hour: a 25-hour span from now shows the
		// banner, a one-hour span starting 25 hours ahead shows it too, and a one-hour span from
		// now hides it.
		assertEquals(1, bannerCount(launch(now, now + DAY + 3600000L)));
		assertEquals(1, bannerCount(launch(now + DAY + 3600000L, now + DAY + 7200000L)));
		assertEquals(0, bannerCount(launch(now, now + 3600000L)));
	}
}
