/*
 * Robolectric tests for the screens that wrap the dashcam's web pages, plus the media view and the
 * screen-state receiver. Each page test checks the first URL the WebView loads, whether a tapped
 * link is intercepted, and which screen each menu item starts under the simulated Wi-Fi.
 * settingOnlyOnTheDashcamsWifi changes the Wi-Fi state as it runs, so the page passed to it sees
 * three states in order: no Wi-Fi, a short SSID, then the dashcam's SSID.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
	/** The page's Setting menu: a toast off the dashcam's Wi-Fi, Settings on it. */
	static void settingOnlyOnTheDashcamsWifi(Activity page) {
		// No connect call has run yet, so Robolectric reports no Wi-Fi. The menu shows the
		// NOT_CONNECTED toast and starts nothing, which is why started returns null.
		shadowOf(page).clickMenuItem(R.id.menu_setting);
		assertEquals(App.NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		assertNull(App.started(page));
		// A network with a short SSID such as "AB" is refused just like having no Wi-Fi.
		App.connectToShortSsid();
		shadowOf(page).clickMenuItem(R.id.menu_setting);
		assertEquals(App.NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		assertNull(App.started(page));
		App.connectToCam();
		shadowOf(page).clickMenuItem(R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), App.started(page));
	}

	@Test
	public void liveViewShowsThePreviewAndMovesOn() {
		LiveActivity live = App.fromMain("Live", LiveActivity.class);
		WebView web = (WebView) live.findViewById(R.id.webView_live);
		assertEquals("http://192.168.2.1/h264_preview.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// tapLink returns true and the last loaded URL stays the preview page, so live view
		// ignores other links instead of loading them.
		assertTrue(App.tapLink(web, "http://192.168.2.1/other.html"));
		assertEquals("http://192.168.2.1/h264_preview.html", shadowOf(web).getLastLoadedUrl());

		// With no Wi-Fi, the playback item shows DISCONNECTED and starts WifiActivity. With any
		// Wi-Fi, even the short SSID, it starts PlaybackActivity, so this check is looser than the
		// Setting menu's.
		shadowOf(live).clickMenuItem(R.id.menu_playback);
		assertEquals(App.DISCONNECTED, ShadowToast.getTextOfLatestToast());
		assertEquals(WifiActivity.class.getName(), App.started(live));
		App.connectToShortSsid();
		shadowOf(live).clickMenuItem(R.id.menu_playback);
		assertEquals(PlaybackActivity.class.getName(), App.started(live));
		App.connectToCam();
		shadowOf(live).clickMenuItem(R.id.menu_playback);
		assertEquals(PlaybackActivity.class.getName(), App.started(live));
		shadowOf(live).clickMenuItem(R.id.menu_wifi);
		assertEquals(WifiActivity.class.getName(), App.started(live));
		shadowOf(live).clickMenuItem(R.id.menu_home);
		// Home finishes the current screen rather than starting a new one.
		assertTrue(live.isFinishing());
	}

	@Test
	public void sdFormatPageKeepsItsPageAndOpensSettingsOnlyOnTheDashcamsWifi() {
		SettingActivity settings = App.fromMain("Setting", SettingActivity.class);
		// The settings rows react to a touch-down event, not a click, so the test dispatches
		// ACTION_DOWN at (0,0).
		settings.findViewById(R.id.relativeLayout8).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		SDformatActivity format = App.next(settings, SDformatActivity.class);
		WebView web = (WebView) format.findViewById(R.id.webView_sd_format);
		assertEquals("http://192.168.2.1/setup_cfg.html", shadowOf(web).getLastLoadedUrl());
		// The format link is intercepted without being loaded, so the page stays on
		// setup_cfg.html.
		assertTrue(App.tapLink(web, "http://192.168.2.1/format.cgi"));
		assertEquals("http://192.168.2.1/setup_cfg.html", shadowOf(web).getLastLoadedUrl());

		settingOnlyOnTheDashcamsWifi(format);
	}

	@Test
	public void wifiPageFollowsLinksInPlaceAndOpensSettingsOnlyOnTheDashcamsWifi() {
		WifiSettingActivity page = App.fromMain("Wi-Fi page", WifiSettingActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView_wifi_set);
		assertEquals("http://192.168.2.1/img_evt.html", shadowOf(web).getLastLoadedUrl());
		// Unlike the other pages, this one loads the tapped URL into the same WebView, so the last
		// loaded URL becomes the link itself.
		assertTrue(App.tapLink(web, "http://192.168.2.1/wifi_cfg.html"));
		assertEquals("http://192.168.2.1/wifi_cfg.html", shadowOf(web).getLastLoadedUrl());

		settingOnlyOnTheDashcamsWifi(page);
	}

	@Test
	public void mediaViewPlaysThePathAndBackStops() {
		// clsMedia takes the file to play from the "path" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), clsMedia.class).putExtra("path", "/sdcard/RiderCam/a.mp4");
		clsMedia media = Robolectric.buildActivity(clsMedia.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) media.findViewById(R.id.videoView1));
		assertEquals("/sdcard/RiderCam/a.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Back stops the video before the screen finishes.
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertTrue(media.isFinishing());
	}

	@Test
	public void screenOffAndOnSwitchTheAliveFlag() {
		// The receiver exists only once MainActivity has been created. idle runs the main looper
		// so the broadcast is handled before each assert.
		Robolectric.setupActivity(MainActivity.class);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		App.idle();
		assertTrue(clsHttpUtil.send_alive);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.idle();
		assertFalse(clsHttpUtil.send_alive);
	}
}
