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
		assertEquals(0, drawn(view, 100, 100).getPixel(0, 0));
	}

	@Test
	public void fitCenterScalesIntoTheMiddle() throws Exception {
		d view = new d(RuntimeEnvironment.getApplication());
		view.a(ImageView.ScaleType.FIT_CENTER);
		view.a(gif("square.gif"));
		view.a.join(5000);
		view.layout(0, 0, 200, 100);
		Bitmap bitmap = drawn(view, 200, 100);

		assertEquals(0, bitmap.getPixel(49, 50));
		assertEquals(RED, bitmap.getPixel(50, 0));
		assertEquals(RED, bitmap.getPixel(149, 99));
		assertEquals(0, bitmap.getPixel(150, 50));
	}
}
