/*
 * Robolectric tests for the Wi-Fi list screens WifiActivity and Wifi2Activity, their scan and
 * status receivers, and the network helpers in clsNetworkUtil. setUp gives the shadow WifiManager
 * two scan results: the dashcam and one other network. Each test opens a screen through open,
 * which sets the activity up and then calls App.idle before any row is read. Rows are found by
 * BSSID. tap clicks a row and fetches the AlertDialog it opened by id, and press clicks a dialog
 * button and idles again. Tests then check row summaries, icons, saved configurations and the
 * enabled network.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
	static final String CAM = App.CAM_BSSID;
	/**
	 * The dashcam SSID is MainActivity.ssid_check plus a suffix; the first test shows that only
	 * this entry gets a row, since HomeNet is scanned too but the screen holds one preference.
	 */
	static final String CAM_SSID = MainActivity.ssid_check + "-0001";

	@Before
	public void setUp() {
		scanResults(scan(CAM_SSID, CAM, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"),
				scan("HomeNet", "66:77:88:99:aa:bb", "[WPA2-PSK-CCMP]"));
	}

	static ScanResult scan(String ssid, String bssid, String caps) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		// Every scan result gets the same signal level, so no test depends on signal strength.
		r.level = -40;
		return r;
	}

	static void scanResults(ScanResult... results) {
		shadowOf(App.wifi()).setScanResults(Arrays.asList(results));
	}

	static <T extends PreferenceActivity> T open(Class<T> screen) {
		T activity = Robolectric.setupActivity(screen);
		App.idle();
		return activity;
	}

	/**
	 * Preference keys are BSSIDs, so a row is looked up by the access point's address.
	 */
	static Preference row(PreferenceActivity activity, String bssid) {
		return activity.getPreferenceScreen().findPreference(bssid);
	}

	/**
	 * The SSID is wrapped in double quotes, as WifiConfiguration stores SSIDs. The status decides
	 * how the screen treats the network: ENABLED gives a "Saved" row, and CURRENT goes with the
	 * connected-network dialog. The return value is the id from the shadow's addNetwork.
	 */
	static int savedNetwork(String ssid, int status) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + ssid + "\"";
		conf.status = status;
		return App.wifi().addNetwork(conf);
	}

	/** Taps the row and returns the dialog it opens. */
	static AlertDialog tap(PreferenceActivity activity, String bssid, int dialogId) {
		// The click is asserted so that a row that did not handle it fails here, not later on a
		// null dialog.
		assertTrue(shadowOf(row(activity, bssid)).click());
		return (AlertDialog) shadowOf(activity).getDialogById(dialogId);
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		App.idle();
	}

	static int icon(Preference pref) {
		// Returns the drawable resource id the icon was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(pref.getIcon()).getCreatedFromResId();
	}

	@Test
	public void scanListsTheDashcamsOnOpenAndOnSearch() {
		// Connecting before the screen opens makes the first scan show the dashcam as Connected
		// with the ic_wifi_on icon.
		App.connectToCam();
		WifiActivity activity = open(WifiActivity.class);
		assertEquals(1, activity.getPreferenceScreen().getPreferenceCount());
		assertEquals(CAM + ", Connected", row(activity, CAM).getSummary().toString());
		assertEquals(R.drawable.ic_wifi_on, icon(row(activity, CAM)));

		scanResults(scan(CAM_SSID, CAM, "[WPA2-PSK-CCMP]"), scan(CAM_SSID + "b", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]"));
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		App.idle();
		assertEquals(2, activity.getPreferenceScreen().getPreferenceCount());
		assertEquals("00:00:00:00:00:02, Secured with WPA2", row(activity, "00:00:00:00:00:02").getSummary().toString());

		// A search while another is still pending, then one more.
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		App.idle();
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		App.idle();
		assertEquals(2, activity.getPreferenceScreen().getPreferenceCount());
		assertNull(activity.scan_wifi);
	}

	@Test
	public void aFailedScanClosesItsDialogAndAPendingOneEndsWithTheScreen() {
		ActivityController<Wifi2Activity> screen = Robolectric.buildActivity(Wifi2Activity.class).setup();
		Wifi2Activity wifi2 = screen.get();
		App.idle();
		shadowOf(wifi2).clickMenuItem(R.id.menu_search);
		// An Intent with no action, delivered to the pending scan receiver, counts as a failed
		// scan, and dialog 709 must then be closed.
		wifi2.scan_wifi.onReceive(wifi2, new Intent());
		assertFalse(shadowOf(wifi2).getDialogById(709).isShowing());

		shadowOf(wifi2).clickMenuItem(R.id.menu_search);
		// A second search is left pending while the screen is destroyed. The loop then checks that
		// no receiverWifiScan is still registered with the application.
		screen.pause().stop().destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getBroadcastReceiver() instanceof receiverWifiScan);
		}
	}

	@Test
	public void aStateAfterAnAuthenticationFailureCarriesNoError() {
		List<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
		receiverWifiStatus status = new receiverWifiStatus(RuntimeEnvironment.getApplication(), new Callback() {
			public void success(HashMap<String, String> response) {
				// Each response is copied into the list in order, so the two broadcasts can be
				// checked one by one.
				reports.add(new HashMap<String, String>(response));
			}

			public void fail(HashMap<String, String> err) {
			}
		});
		// The first broadcast carries only the authentication error extra. The second carries only
		// the COMPLETED state, cast to Parcelable to pick that putExtra overload, and its report
		// must say "Connected" with no "error" key.
		status.onReceive(RuntimeEnvironment.getApplication(), new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_BSSID, CAM).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		status.onReceive(RuntimeEnvironment.getApplication(), new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_BSSID, CAM).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
		assertEquals("Authentication problem", reports.get(0).get("msg"));
		assertEquals("Connected", reports.get(1).get("msg"));
		assertNull(reports.get(1).get("error"));
	}

	@Test
	public void connectWithPasswordAddsTheWpaNetworkAndEnablesIt() {
		WifiActivity activity = open(WifiActivity.class);
		AlertDialog dialog = tap(activity, CAM, 718);
		assertEquals("WPA-PSK", ((TextView) dialog.findViewById(R.id.text_security)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_pass)).setText("secret12");
		// After the password is entered and the positive button pressed, the saved config must
		// have the quoted key and WPA_PSK key management. It must also be the last network
		// enabled, and change_wifi must be set.
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(activity, CAM_SSID);
		assertEquals("\"secret12\"", conf.preSharedKey);
		assertTrue(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(conf.networkId, (int) shadowOf(App.wifi()).getLastEnabledNetwork().first);
		assertTrue(activity.change_wifi);
	}

	@Test
	public void savedNetworkConnectsOrIsForgotten() {
		int id = savedNetwork(CAM_SSID, WifiConfiguration.Status.ENABLED);
		WifiActivity activity = open(WifiActivity.class);
		assertEquals(CAM + ", Saved, secured with WPA/WPA2", row(activity, CAM).getSummary().toString());

		// On the saved network's dialog 701, the positive button enables the stored network id.
		// The neutral button removes the configuration, and the row summary drops "Saved".
		press(tap(activity, CAM, 701), AlertDialog.BUTTON_POSITIVE);
		assertEquals(id, (int) shadowOf(App.wifi()).getLastEnabledNetwork().first);

		press(tap(activity, CAM, 701), AlertDialog.BUTTON_NEUTRAL);
		assertNull(clsNetworkUtil.getConnectivityConfiguredNetworks(activity, CAM_SSID));
		assertEquals(CAM + ", Secured with WPA/WPA2", row(activity, CAM).getSummary().toString());
	}

	static String status(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.text_status)).getText().toString();
	}

	@Test
	public void currentNetworkShowsItsStatusDisconnectsAndIsForgotten() {
		App.connectToCam();
		savedNetwork(CAM_SSID, WifiConfiguration.Status.CURRENT);
		WifiActivity activity = open(WifiActivity.class);

		AlertDialog dialog = tap(activity, CAM, 717);
		assertEquals("WPA-PSK", ((TextView) dialog.findViewById(R.id.text_security)).getText().toString());
		assertEquals("Connected", status(dialog));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());

		WifiInfo left = ShadowWifiInfo.newInstance();
		// The connection info is replaced by one in DISCONNECTED supplicant state. The status line
		// then shows the enum's name, not a friendly text.
		shadowOf(left).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(App.wifi()).setConnectionInfo(left);
		dialog = tap(activity, CAM, 717);
		assertEquals("DISCONNECTED", status(dialog));
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertNull(clsNetworkUtil.getConnectivityConfiguredNetworks(activity, CAM_SSID));
		assertEquals(CAM + ", Secured with WPA/WPA2", row(activity, CAM).getSummary().toString());
	}

	static void broadcastState(NetworkInfo.DetailedState state) {
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_BSSID, CAM);
		// Network type 1 is ConnectivityManager.TYPE_WIFI. Sending through the application reaches
		// every registered receiver, and App.idle lets the screen handle it.
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(state, 1, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		App.idle();
	}

	@Test
	public void liveStatusUpdatesTheRowAndClosesTheConnectingDialog() {
		// The same flow runs on both screens. The end of each pass resets clsNetworkUtil and
		// removes the saved configuration, so the second screen starts without the network the
		// first one added.
		for (Class<? extends PreferenceActivity> screen : Arrays.asList(WifiActivity.class, Wifi2Activity.class)) {
			PreferenceActivity activity = open(screen);
			AlertDialog dialog = tap(activity, CAM, 718);
			((EditText) dialog.findViewById(R.id.edit_pass)).setText("secret12");
			press(dialog, AlertDialog.BUTTON_POSITIVE);

			App.connectToCam();
			clsNetworkUtil.net_local_ip = "127.0.0.1";
			broadcastState(NetworkInfo.DetailedState.CONNECTED);
			assertEquals(CAM + ", Connected", row(activity, CAM).getSummary().toString());
			assertEquals(R.drawable.ic_wifi_on, icon(row(activity, CAM)));
			// Dialog 706 is the one shown while connecting, and the CONNECTED broadcast must close
			// it.
			Dialog connecting = shadowOf(activity).getDialogById(706);
			assertFalse(connecting.isShowing());

			broadcastState(NetworkInfo.DetailedState.DISCONNECTED);
			assertEquals(CAM + ", Disconnected", row(activity, CAM).getSummary().toString());
			assertEquals(R.drawable.ic_wifi_off_4, icon(row(activity, CAM)));
			clsNetworkUtil.initNetworkUtil();
			App.wifi().removeNetwork(clsNetworkUtil.getConnectivityConfiguredNetworks(activity, CAM_SSID).networkId);
		}
	}

	@Test
	public void liveAndPlaybackOpenOnlyOnTheDashcamsWifi() {
		WifiActivity activity = open(WifiActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_live);
		// Without any connection, the live menu shows the App.NOT_CONNECTED toast and starts
		// nothing. A connection to HomeNet still starts nothing, so only the dashcam's BSSID and
		// SSID open live view and playback.
		assertEquals(App.NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		assertNull(App.started(activity));

		App.connect("HomeNet", "66:77:88:99:aa:bb");
		shadowOf(activity).clickMenuItem(R.id.menu_playback);
		assertNull(App.started(activity));

		App.connectToCam();
		shadowOf(activity).clickMenuItem(R.id.menu_live);
		assertEquals(LiveActivity.class.getName(), App.started(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_playback);
		assertEquals(PlaybackActivity.class.getName(), App.started(activity));

		Wifi2Activity wifi2 = open(Wifi2Activity.class);
		shadowOf(wifi2).clickMenuItem(R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), App.started(wifi2));
		shadowOf(wifi2).clickMenuItem(R.id.menu_home);
		assertTrue(wifi2.isFinishing());
	}

	@Test
	public void securityCodeAndSummaryFollowTheCapabilities() {
		WifiActivity activity = open(WifiActivity.class);
		// The expected security codes are 0 for "[ESS]", 1 for WPA2 alone, and 2 for a result
		// listing both WPA-PSK and WEP. The WPS note appears in the second summary, whose SSID is
		// "Home", but not in the first, which uses the dashcam SSID.
		assertEquals(0, activity.getScanResultSecurity(scan(CAM_SSID, CAM, "[ESS]")));
		assertEquals(1, activity.getScanResultSecurity(scan(CAM_SSID, CAM, "[WPA2-PSK-CCMP][ESS]")));
		assertEquals(2, activity.getScanResultSecurity(scan(CAM_SSID, CAM, "[WPA-PSK][WEP]")));
		assertEquals("Secured with WPA2", activity.summaryWifi(scan(CAM_SSID, CAM, "[WPA2-PSK-CCMP][WPS]")));
		assertEquals("Secured with WPA/WPA2 (WPS available)",
				activity.summaryWifi(scan("Home", CAM, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][WPS]")));
	}

	@Test
	public void wepKeysOfHexDigitsStayRawAndOthersAreQuoted() {
		// A ten-digit hex key is kept as is. The same length with one non-hex character, or a
		// five-character key, is wrapped in quotes. An open network config gets its SSID quoted
		// too.
		assertEquals("0123456789", clsNetworkUtil.connectWEP(CAM_SSID, CAM, "0123456789").wepKeys[0]);
		assertEquals("\"012345678g\"", clsNetworkUtil.connectWEP(CAM_SSID, CAM, "012345678g").wepKeys[0]);
		assertEquals("\"abcde\"", clsNetworkUtil.connectWEP(CAM_SSID, CAM, "abcde").wepKeys[0]);
		assertEquals("\"" + CAM_SSID + "\"", clsNetworkUtil.connectOpenCapabilites(CAM_SSID, CAM).SSID);
	}
}
