/*
 * Checks the dial's drawing by replacing graph.holder with BitmapSurface, whose lockCanvas hands
 * out a fresh bitmap and whose unlockCanvasAndPost publishes it as shown and releases one
 * semaphore permit. Counting permits times the draw loop, and sampling the last frame's pixels
 * checks its colours. Native graphics mode makes the canvas paint real pixels.
 */
package com.renlara.voilintuner.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renlara.voilintuner.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TunerGraphTest {
	/** A surface whose frames are drawn into bitmaps; shown is the last frame posted. */
	private static final class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
		final int width;
		final int height;
		final Semaphore posted = new Semaphore(0);
		Bitmap drawing;
		volatile Bitmap shown;

		BitmapSurface(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public Canvas lockCanvas() {
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			shown = drawing;
			posted.release();
		}
	}

	/** Counts the pixels of the colour, compared on the mask's bits, in the square of the given half size around the centre. */
	private static int centreCount(Bitmap bitmap, int colour, int mask, int half) {
		int count = 0;
		for (int x = bitmap.getWidth() / 2 - half; x < bitmap.getWidth() / 2 + half; x++) {
			for (int y = bitmap.getHeight() / 2 - half; y < bitmap.getHeight() / 2 + half; y++) {
				// -1 compares whole pixels; 0xFFC0C0C0 keeps alpha and the top two bits of each
				// channel, so near shades of a colour also match.
				count += (bitmap.getPixel(x, y) & mask) == colour ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void dialPaintsNeedleColoursAndFrequencyAboutFiftyTimesASecond() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field graphField = MainActivity.class.getDeclaredField("tunerGraph");
		graphField.setAccessible(true);
		TunerGraph graph = (TunerGraph) graphField.get(activity);
		// Takes the size laid out for the real surface view, which must exceed 100 pixels each
		// way.
		BitmapSurface surface = new BitmapSurface(graph.surfaceView.getWidth(), graph.surfaceView.getHeight());
		assertTrue(surface.width > 100 && surface.height > 100);

		// At 196.5 Hz the centre must show 0xFF00FF00, which 230 Hz below removes.
		graph.setFrequency(196.5f);
		graph.holder = surface;
		long start = System.nanoTime();
		// Ten posts between 0.15 and 2 s put the frame rate between 5 and about 67 per second.
		assertTrue(surface.posted.tryAcquire(10, 5, TimeUnit.SECONDS));
		double seconds = (System.nanoTime() - start) / 1e9;
		assertTrue("10 frames took " + seconds + " s", seconds > 0.15 && seconds < 2);

		assertEquals(0xFF423C57, surface.shown.getPixel(0, 0));
		assertTrue(centreCount(surface.shown, 0xFF00FF00, -1, 40) > 20);
		// The ticks from the low end up to the needle run from red through green.
		assertTrue(centreCount(surface.shown, 0xFFC00000, 0xFFC0C0C0, surface.width / 2) > 20);

		graph.setFrequency(230f);
		// Drops permits from earlier frames; waiting for two makes sure at least the second was
		// drawn after the change.
		surface.posted.drainPermits();
		assertTrue(surface.posted.tryAcquire(2, 5, TimeUnit.SECONDS));
		assertEquals(0, centreCount(surface.shown, 0xFF00FF00, -1, 40));
		assertTrue(centreCount(surface.shown, 0xFFDEA3E3, -1, 40) > 20);
	}
}
