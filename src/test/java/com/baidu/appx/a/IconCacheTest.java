/*
 * Runs u's icon download against a local HTTP server under Robolectric with mounted external
 * storage. The server answers /resource with a version and three icon urls, and any other path
 * with the path itself, so a saved icon's bytes name the url that filled it. The requests map
 * counts hits per path, so a repeat download can be told from a skipped one. The single test is an
 * ordered scenario on the shared u, each step relying on files left by the one before.
 */
package com.baidu.appx.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconCacheTest {
	private HttpServer server;
	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<String, AtomicInteger>();

	/** Answers the resource query with version 2.0 and three icon urls, and each icon with its own name. */
	private final class AdServer implements HttpHandler {
		public void handle(HttpExchange exchange) throws java.io.IOException {
			String path = exchange.getRequestURI().getPath();
			requests.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/";
			String body = path.equals("/resource")
					? "Version=2.0\ndownIconUrl=" + base + "down.png\ncloseIconUrl=" + base + "close.gif\n"
							+ "cornerIconUrl=" + base + "corner.jpg\n"
					: path;
			// body.length() counts chars, which matches the byte count here because every body is
			// ASCII.
			exchange.sendResponseHeaders(200, body.length());
			OutputStream out = exchange.getResponseBody();
			out.write(body.getBytes());
			out.close();
		}
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port, read back through getAddress() here and in
		// the handler.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new AdServer());
		server.start();
		System.setProperty("appx.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/resource");
	}

	@After
	public void stop() {
		System.clearProperty("appx.server");
		server.stop(0);
	}

	private int count(String path) {
		AtomicInteger n = requests.get(path);
		return n == null ? 0 : n.get();
	}

	private static void await(File file) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 s, and returns silently on timeout, leaving
		// the asserts to fail.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void newerServerVersionDownloadsIconsOnce() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "ImageCache");
		File version = new File(cache, "ResourceVersion");

		u.a().b();
		await(version);
		assertArrayEquals("2.0".getBytes(), Files.readAllBytes(version.toPath()));
		assertEquals("/icons/down.png", new String(Files.readAllBytes(new File(cache, "DownloadIcon.png").toPath())));
		assertTrue(new File(cache, "CloseIcon.gif").exists());
		assertEquals(new File(cache, "DownloadIcon.png").getPath(), u.a().d());
		assertEquals(new File(cache, "CornerIcon.jpg").getPath(), u.a().e());

		u.a().b();
		// Waits for the second query, then 500 ms more so any icon download it set off would have
		// been counted.
		for (int i = 0; i < 100 && count("/resource") < 2; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		assertEquals(2, count("/resource"));
		assertEquals(1, count("/icons/down.png"));

		u.a().c();
		assertEquals(0, cache.list().length);
		assertEquals("appx_download", u.a().d());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		u.a().c();
		assertEquals("appx_logo", u.a().e());
	}
}
