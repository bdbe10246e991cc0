package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Opens screens the way the app does, and puts the phone on a Wi-Fi network as Robolectric's services report it. */
final class App {
	static final String NOT_CONNECTED = "\ube14\ub799\ubc15\uc2a4\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
	static final String DISCONNECTED = "\ube14\ub799\ubc15\uc2a4\uc758 \uc5f0\uacb0\uc774 \ud574\uc81c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	static final String CAM_BSSID = "00:11:22:33:44:55";

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Also points the device's address (FTP) at this machine. */
	static void connect(String ssid, String bssid) {
		clsNetworkUtil.DEFAULT_LOCAL_IP = "127.0.0.1";
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** On the dashcam's Wi-Fi: its SSID starts with MainActivity.ssid_check. */
	static void connectToCam() {
		connect(MainActivity.ssid_check + "-0001", CAM_BSSID);
	}

	/** On a Wi-Fi network whose SSID, quotes included, is shorter than five characters. */
	static void connectToShortSsid() {
		connect("AB", "66:77:88:99:aa:bb");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts MainActivity, taps its button with that word and returns the screen it opens. */
	static <T extends Activity> T fromMain(String word, Class<T> screen) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			if (button.getText().toString().equals(word)) {
				button.performClick();
			}
		}
		return next(main, screen);
	}

	/** Creates the screen that the activity started last, from the intent it started it with. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The class name of the screen the activity started last, or null when it started none. */
	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Taps a link in the page; true when the app keeps the WebView from following it itself. */
	static boolean tapLink(WebView web, String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}
}
