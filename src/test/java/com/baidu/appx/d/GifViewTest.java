/*
 * Drives view d under Robolectric's native graphics mode, so drawing into a bitmap yields real
 * pixel colours. decoded() sets pause flag d before mode and stream, then waits up to 5 s for the
 * thread in field a to end, so checks see the whole stream decoded. framePlaying() searches all
 * live threads for an f bound to the view. Tests that leave a frame thread running clear flag c so
 * its loop ends. The GIFs are read from /gif/ on the test classpath.
 */
package com.baidu.appx.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {
	private static final int RED = 0xFFFF0000;

	/** A view in the given mode, paused or not, that has decoded the whole stream. */
	private static d decoded(g mode, boolean paused, InputStream stream) throws InterruptedException {
		d view = new d(RuntimeEnvironment.getApplication());
		// Set before the stream so that any frame thread started for it leaves frames unstepped
		// until the flag is cleared.
		view.d = paused;
		view.a(mode);
		view.a(stream);
		view.a.join(5000);
		return view;
	}

	private static InputStream gif(String name) {
		return GifViewTest.class.getResourceAsStream("/gif/" + name);
	}

	private static Bitmap drawn(d view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean framePlaying(d view) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof f && ((f) thread).view == view) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void syncDecoderShowsFirstFrameThenPlaysTheOthers() throws Exception {
		d view = decoded(g.SYNC_DECODER, true, gif("three.gif"));
		assertEquals(3, view.a.b());
		assertEquals(RED, drawn(view, 4, 3).getPixel(0, 0));
		assertTrue(framePlaying(view));

		view.d = false;
		Set<Integer> shown = new HashSet<Integer>();
		// At most 100 samples 30 ms apart, stopping once two colours other than the first frame's
		// red have appeared.
		for (int i = 0; i < 100 && shown.size() < 2; i++) {
			Thread.sleep(30);
			int pixel = drawn(view, 4, 3).getPixel(0, 0);
			if (pixel != RED) {
				shown.add(pixel);
			}
		}
		view.c = false;
		assertTrue(shown.contains(0xFF00FF00) && shown.contains(0xFF0000FF));
	}

	@Test
	public void waitFinishShowsSingleFrameWithoutFrameThreadAndNotAGifNothing() throws Exception {
		d view = decoded(g.WAIT_FINISH, false, gif("square.gif"));
		assertEquals(RED, drawn(view, 100, 100).getPixel(0, 0));
		assertFalse(framePlaying(view));

		view = decoded(g.WAIT_FINISH, false, new ByteArrayInputStream("not a gif".getBytes()));
		// A stream that is not a GIF draws nothing, so the corner stays transparent 0.
		assertEquals(0, drawn(view, 100, 100).getPixel(0, 0));
	}

	@Test
	public void coverShowsFirstFrameAndPlaysOnlyManyFrames() throws Exception {
		d view = decoded(g.COVER, true, gif("three.gif"));
		assertEquals(RED, drawn(view, 4, 3).getPixel(0, 0));
		assertTrue(framePlaying(view));
		view.c = false;

		view = decoded(g.COVER, false, gif("square.gif"));
		assertEquals(RED, drawn(view, 100, 100).getPixel(0, 0));
		assertFalse(framePlaying(view));
	}

	/** The 100x100 square laid out in a view of the given size, as drawn. */
	private static Bitmap laidOut(ImageView.ScaleType type, int width, int height) throws InterruptedException {
		d view = new d(RuntimeEnvironment.getApplication());
		view.a(type);
		view.a(gif("square.gif"));
		view.a.join(5000);
		view.layout(0, 0, width, height);
		return drawn(view, width, height);
	}

	/** Checks that the red square fills exactly the given rectangle along its middle lines. */
	private static void assertSquareIn(Bitmap bitmap, int left, int top, int right, int bottom) {
		// Probes along the rectangle's middle row and column; the clamps let an overflowing
		// rectangle, such as top -25, be probed at its visible edge.
		int x = (left + right) / 2;
		int y = Math.max(0, (top + bottom) / 2);
		// left - 1 and right are read as pixels, so every rectangle passed must lie at least one
		// pixel inside the bitmap's width.
		assertEquals(0, bitmap.getPixel(left - 1, y));
		assertEquals(RED, bitmap.getPixel(left, y));
		assertEquals(RED, bitmap.getPixel(right - 1, y));
		assertEquals(0, bitmap.getPixel(right, y));
		assertEquals(RED, bitmap.getPixel(x, Math.max(0, top)));
		assertEquals(RED, bitmap.getPixel(x, Math.min(bitmap.getHeight(), bottom) - 1));
	}

	@Test
	public void scaleTypesPlaceTheImage() throws Exception {
		// FIT_CENTER: a 100x100 image in a 200x100 view fills the height, centred.
		assertSquareIn(laidOut(ImageView.ScaleType.FIT_CENTER, 200, 100), 50, 0, 150, 100);
		// CENTER: natural size, centred, even where it overflows.
		assertSquareIn(laidOut(ImageView.ScaleType.CENTER, 300, 50), 100, -25, 200, 75);
		// CENTER_INSIDE: natural size when smaller than the view, else scaled down to fit.
		assertSquareIn(laidOut(ImageView.ScaleType.CENTER_INSIDE, 200, 200), 50, 50, 150, 150);
		// A 100x100 image in a 300x50 view scales by 50/100 to 50x50, centred: left = (300 - 50) /
		// 2 = 125, right 175.
		assertSquareIn(laidOut(ImageView.ScaleType.CENTER_INSIDE, 300, 50), 125, 0, 175, 50);
	}
}
