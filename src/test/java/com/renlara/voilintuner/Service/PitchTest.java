/*
 * Feeds the tuner synthetic microphone input through ShadowAudioRecord; Sine keeps its sample
 * position across reads, so the wave runs on unbroken from buffer to buffer. The dial tests start
 * MainActivity and fetch its private tunerGraph by reflection. For about 1.5 s they then alternate
 * 50 ms sleeps with main-looper idles so posted results reach the graph. The other tests drive
 * AudioService directly.
 */
package com.renlara.voilintuner.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlara.voilintuner.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class PitchTest {
	private ActivityController<MainActivity> controller;

	/** A microphone that hears a steady sine of the given frequency and peak at 22050 Hz. */
	private static final class Sine implements ShadowAudioRecord.AudioRecordSource {
		final double frequency;
		final int peak;
		long position;

		Sine(double frequency, int peak) {
			this.frequency = frequency;
			this.peak = peak;
		}

		@Override
		public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
			for (int i = 0; i < sizeInShorts; i++, position++) {
				// Example: at 440 Hz a cycle spans 22050 / 440 ≈ 50.1 samples; peaks up to 32767
				// fit in a short without wrapping.
				audioData[offsetInShorts + i] = (short) (peak * Math.sin(2 * Math.PI * frequency * position / 22050));
			}
			return sizeInShorts;
		}
	}

	/** Starts MainActivity on the given microphone, lets the tuner run 1.5 s and gives the dial's frequency. */
	private float dialFrequencyHearing(Sine microphone) throws Exception {
		ShadowAudioRecord.setSource(microphone);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Field graphField = MainActivity.class.getDeclaredField("tunerGraph");
		graphField.setAccessible(true);
		TunerGraph graph = (TunerGraph) graphField.get(controller.get());
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return graph.currentFrequency;
	}

	@After
	public void stopTuner() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void loudToneReachesTheDial() throws Exception {
		assertEquals(440.0f, dialFrequencyHearing(new Sine(440, 9000)), 0.5f);
	}

	@Test
	public void toneUnderThresholdIsNotAnalysed() throws Exception {
		// The 6000 peak leaves the dial at exactly 0 while the 9000 peak reaches 440 Hz, so the
		// cut-off lies between them.
		assertEquals(0f, dialFrequencyHearing(new Sine(440, 6000)), 0f);
	}

	@Test
	public void serviceHearsAgainAfterStopAndStart() throws Exception {
		AudioService service = new AudioService(RuntimeEnvironment.getApplication());
		for (double frequency : new double[]{440, 660}) {
			ShadowAudioRecord.setSource(new Sine(frequency, 9000));
			service.start();
			// Polls up to 40 times at 50 ms; stop() precedes the assert so a failed check still
			// leaves the service stopped.
			for (int i = 0; i < 40 && Math.abs(service.getPitch() - frequency) > 0.5; i++) {
				Thread.sleep(50);
			}
			service.stop();
			assertEquals(frequency, service.getPitch(), 0.5);
			Thread.sleep(200);
		}
	}

	@Test
	public void silenceHasNoPitch() {
		AudioService service = new AudioService(RuntimeEnvironment.getApplication());
		// 11024 zero samples at 22050 Hz, about half a second of silence, must give pitch 0.
		assertEquals(0f, service.mjl_process(new short[11024], 11024, 22050), 0f);
	}
}
