/*
 * Tests the playback page. Its WebView client sends rtsp links to an outside viewer, downloads
 * http .avi links into the app's normal folder, and lets other pages load in place. Its menu
 * depends on the simulated Wi-Fi. The download test runs a local server from the JDK's HttpServer
 * and waits on the activity's async_download task.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
	@Test
	public void pageLinksAndMenu() {
		PlaybackActivity playback = App.fromMain("Playback", PlaybackActivity.class);
		WebView web = (WebView) playback.findViewById(R.id.webView_play);
		assertEquals("http://192.168.2.1/vod_inf.html", shadowOf(web).getLastLoadedUrl());

		// The rtsp link is intercepted and passed on in an ACTION_VIEW intent, with the URL as its
		// data.
		assertTrue(App.tapLink(web, "rtsp://192.168.2.1/INF_0001.avi"));
		Intent viewer = shadowOf(playback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("rtsp://192.168.2.1/INF_0001.avi", viewer.getDataString());
		// A plain http page returns false, so the WebView loads it itself.
		assertFalse(App.tapLink(web, "http://192.168.2.1/vod_list.html"));
		// With checkActivities on, starting an intent that no activity handles fails, so the app's
		// no-viewer toast path runs. It is switched off again afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(App.tapLink(web, "rtsp://192.168.2.1/INF_0002.avi"));
		assertEquals("\ub3d9\uc601\uc0c1\uc744 \uc7ac\uc0dd\ud560 \uc571\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		shadowOf(playback).clickMenuItem(R.id.menu_refresh);
		assertEquals(App.DISCONNECTED, ShadowToast.getTextOfLatestToast());
		assertEquals(WifiActivity.class.getName(), App.started(playback));
		App.connectToShortSsid();
		// On a short SSID, refresh and live still go to WifiActivity; only the dashcam's SSID gets
		// through. The live page's playback item is looser than this.
		shadowOf(playback).clickMenuItem(R.id.menu_refresh);
		assertEquals(WifiActivity.class.getName(), App.started(playback));
		shadowOf(playback).clickMenuItem(R.id.menu_live);
		assertEquals(WifiActivity.class.getName(), App.started(playback));

		App.connectToCam();
		// about:blank is loaded first so that the next assert proves refresh reloaded
		// vod_inf.html.
		web.loadUrl("about:blank");
		shadowOf(playback).clickMenuItem(R.id.menu_refresh);
		assertEquals("http://192.168.2.1/vod_inf.html", shadowOf(web).getLastLoadedUrl());
		assertNull(App.started(playback));
		shadowOf(playback).clickMenuItem(R.id.menu_live);
		assertEquals(LiveActivity.class.getName(), App.started(playback));
		shadowOf(playback).clickMenuItem(R.id.menu_wifi);
		assertEquals(WifiActivity.class.getName(), App.started(playback));
		shadowOf(playback).clickMenuItem(R.id.menu_home);
		assertTrue(playback.isFinishing());
	}

	@Test
	public void aviLinkDownloadsIntoItsTypeFolderAndTheListShowsIt() throws Exception {
		byte[] video = new byte[200 * 1024];
		// One non-zero byte lets the content comparison catch a file of zeros that merely has the
		// right length.
		video[7] = 42;
		// Port 0 lets the system pick a free port, which is read back with getPort.
		HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Length -1 sends the 404 status with no body.
		device.createContext("/missing/", exchange -> exchange.sendResponseHeaders(404, -1));
		device.createContext("/sd/", exchange -> {
			exchange.sendResponseHeaders(200, video.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(video);
			}
		});
		device.start();
		try {
			PlaybackActivity playback = App.fromMain("Playback", PlaybackActivity.class);
			WebView web = (WebView) playback.findViewById(R.id.webView_play);
			assertTrue(App.tapLink(web, "http://127.0.0.1:" + device.getAddress().getPort() + "/sd/INF_0001.avi"));
			assertTrue(playback.mDownloading.isShowing());
			// get blocks until the task ends and returns its result as a string, here "true". idle
			// then runs the main-thread callbacks that close the dialog.
			assertEquals("true", playback.async_download.get());
			App.idle();
			// At 100% the app removes dialog 705 (under Robolectric removeDialog forgets it, undismissed).
			assertNull(shadowOf(playback).getDialogById(705));
			assertArrayEquals(video, Files.readAllBytes(new File(clsFile.STRSAVEPATH2 + "normal/INF_0001.avi").toPath()));

			// A failed download closes its dialog too.
			assertTrue(App.tapLink(web, "http://127.0.0.1:" + device.getAddress().getPort() + "/missing/INF_0002.avi"));
			// A 404 response makes the task return "false".
			assertEquals("false", playback.async_download.get());
			App.idle();
			assertNull(shadowOf(playback).getDialogById(705));
		} finally {
			// Stopped in finally so the port is freed even when an assert fails.
			device.stop(0);
		}
		// A new Download screen fills its normal list on creation, so the downloaded file shows
		// without a loadNormal call.
		DownloadActivity download = App.fromMain("Download", DownloadActivity.class);
		assertEquals("INF_0001.avi", download.mAryListNormal.get(0).getname());
	}
}
