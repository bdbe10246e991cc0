/*
 * Lists scanned Wi-Fi access points whose SSID contains ssid_check as preference rows and lets the
 * user connect, disconnect or forget them through numbered managed dialogs. onCreate reads the ux
 * flags, registers a status receiver and starts a scan. The scan callback stores results in
 * clsWifiScanUtil.wifi_scan, and loadPreference builds one row per BSSID, keyed by that BSSID.
 * Tapping a row stores its ScanResult in sel_wifi, which the dialog builders and the status
 * callback read later. Connection broadcasts then rewrite row summaries and icons, and the live
 * and playback screens open only when the current SSID matches ssid_check.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WifiActivity extends PreferenceActivity implements View.OnClickListener {

	public String TAG_WIFI = "TAG_WIFI";
	/**
	 * Copied from MainActivity when this class is initialised, so a later reassignment there is
	 * not seen here. doLive and doPlayback compare it against four-character SSID prefixes, and
	 * loadPreference uses it as a substring filter.
	 */
	public static String ssid_check = MainActivity.ssid_check;
	/**
	 * Set to the result of connectWifi after the password dialog's Connect, and cleared when the
	 * status receiver reports Connected.
	 */
	public boolean change_wifi = false; 

	public String pre_activity = null;

	/**
	 * Poll limit for getInfoOfWiFi: with a 300 ms sleep per poll it waits through 11 sleeps, about
	 * 3.3 seconds, before falling back to defaults.
	 */
	public static final int max_count = 10;
	
	/**
	 * The progress dialogs are created in onCreateDialog. hideDialog checks that each one exists
	 * and is showing before it dismisses it.
	 */
	public ProgressDialog mWifiDlg = null;
	public ProgressDialog mNetDlg = null;
	public ProgressDialog mSignDlg = null;
	public ProgressDialog mInfoDlg = null;
	public ProgressDialog mGetting = null;
	public ProgressDialog mScanning = null;

	/**
	 * Set by loadPreference to the scan entry whose BSSID matches the connected one; with several
	 * matches, the last one wins.
	 */
	public ScanResult mWifiNow = null;

	public clsJson mSavedWifi;
	public File mWificfgFile;

	public clsWifiScan mWifiScan;

	public boolean mReStart;
	/**
	 * Passed to getWiFiSSID, which reads the SSID through this activity's own WifiManager rather
	 * than through the argument.
	 */
	public static Context context_main;
	public clsWifiMonitor mMonitor;
	public IntentFilter mMonitorFilter;
	public IntentFilter mFilter;

	/**
	 * The row last tapped. It must be set before dialogs 701, 717 or 718 are shown, because their
	 * builders and button handlers dereference it.
	 */
	public ScanResult sel_wifi = null;
	/**
	 * Registered in initWifiStatus and unregistered unconditionally in onDestroy.
	 */
	public receiverWifiStatus recv_wifi = null;
	public IntentFilter recv_filter = null;

	/**
	 * Both flags default to 1 and are overwritten by initUX from the ux section of
	 * clsHttpUtil.http_info.
	 */
	public int enable_live = 1;
	public int enable_playback = 1;
	public int enable_settings = 1;

	/**
	 * Non-null only while a scan receiver is registered. Every path that unregisters it also nulls
	 * it, so onDestroy never unregisters it twice.
	 */
	public receiverWifiScan scan_wifi = null;
	public IntentFilter scan_filter = null;

	public boolean speed_up = false;
	/**
	 * Set true after a successful Forget so the status receiver leaves the rewritten summary
	 * alone. Each dialog builder resets it to false.
	 */
	public boolean forget = false;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen starts from the XML resource; loadPreference later clears it and adds one row
		// per scanned access point.
		addPreferencesFromResource(R.xml.wifi_scanner);

		getActionBar().setTitle(R.string.wifi_scanner);
		getActionBar().setIcon(R.drawable.ic_action_network_wifi);

		pre_activity = getIntent().getStringExtra("pre_activity");

		// Records in MainActivity's shared field which screen is in front.
		MainActivity.mCurentActivity = 1;

		initUX();
		// The status receiver is registered before the first scan. Its callback does nothing until
		// loadPreference has added at least one row.
		initWifiStatus();

		refreshWifiScan();
	}

	@Override
	protected void onDestroy() {
		// A scan still pending and the status receiver go with the screen.
		if (scan_wifi != null) unregisterReceiver(scan_wifi);
		// recv_wifi is always registered in onCreate, so it is unregistered here without a null
		// check.
		unregisterReceiver(recv_wifi);
		super.onDestroy();
	}

	public void onMessage(int what, String wifi_msg) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wifi, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iID = item.getItemId();

		switch (iID) {
		case R.id.menu_home: {
			finish();
		} break;
		case R.id.menu_playback: {
			doPlayback();
		} break;
		case R.id.menu_live: {
			doLive();
		} break;
		case R.id.menu_search: {
			refreshWifiScan();
		} break;
		}

		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	public void refreshWifiScan() {
		// A new scan receiver is registered first. Progress dialog 709 is then shown, and the
		// scan's success or fail callback hides it.
		initWifiScan();
		showDialog(709);
	}

	public void doLive() {
		ConnectivityManager cManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only a connected Wi-Fi network is checked; any other state shows the same toast as an
		// SSID mismatch.
		if (wifi.isConnected()) {
			String ssid = getWiFiSSID(context_main);
			// the SSID may or may not be wrapped in quotes
			String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
			// For "\"ABCD01\"" the two prefixes are "\"ABC" and "ABCD"; for an unquoted "ABCD01"
			// the first prefix is "ABCD". A match therefore needs ssid_check to be exactly four
			// characters. SSIDs shorter than five characters yield empty prefixes.
			String ssid_temp2= ssid.length() >= 5 ? ssid.substring(1, 5) : "";

			if (ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check)) {
				Intent intent = new Intent(this, LiveActivity.class);
				startActivity(intent);
				// Finishing here keeps the Wi-Fi screen off the back stack once the live screen
				// opens.
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "\ube14\ub799\ubc15\uc2a4\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "\ube14\ub799\ubc15\uc2a4\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();

		}
	}

	public void doPlayback() {
		// Same SSID gate as doLive, but it opens PlaybackActivity.
		ConnectivityManager cManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isConnected()) {
			String ssid = getWiFiSSID(context_main);
			String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
			String ssid_temp2= ssid.length() >= 5 ? ssid.substring(1, 5) : "";

			if (ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check)) {
				Intent intent = new Intent(this, PlaybackActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "\ube14\ub799\ubc15\uc2a4\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "\ube14\ub799\ubc15\uc2a4\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();

		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: this runs once per id until removeDialog discards it. Ids 706, 709,
		// 710, 712 and 714 build progress dialogs, and 701, 717 and 718 build alerts from
		// sel_wifi. Any other id returns null.
		Dialog dlg = null;

		switch (id) {
		case 706 : {
			mWifiDlg = new ProgressDialog(this);
			mWifiDlg.setMessage("WIFI \uc5f0\uacb0 \uc911\uc785\ub2c8\ub2e4.");
			mWifiDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mWifiDlg.show();
			dlg = mWifiDlg;
		} break;

		case 709 : {
			mScanning = new ProgressDialog(this);
			mScanning.setMessage("WIFI \uac80\uc0c9 \uc911\uc785\ub2c8\ub2e4.");
			mScanning.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mScanning.show();
			dlg = mScanning;
		} break;

		case 710 : {
			mNetDlg = new ProgressDialog(this);
			mNetDlg.setMessage("WIFI \uc815\ubcf4\ub97c \uac00\uc838\uc624\ub294 \uc911\uc785\ub2c8\ub2e4.");
			// These progress dialogs cannot be dismissed with Back; they close only through
			// hideDialog or removeDialog.
			mNetDlg.setCancelable(false);
			mNetDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mNetDlg.show();
			dlg = mNetDlg;
		} break;

		case 712 : {
			mInfoDlg = new ProgressDialog(this);
			mInfoDlg.setMessage("\uc815\ubcf4\ub97c \uc124\uc815\ud558\ub294 \uc911\uc785\ub2c8\ub2e4.");
			mInfoDlg.setCancelable(false);
			mInfoDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mInfoDlg.show();
			dlg = mInfoDlg;
		} break;

		case 714 : {
			mGetting = new ProgressDialog(this);
			mGetting.setMessage("\uc815\ubcf4\ub97c \uac00\uc838\uc624\ub294 \uc911\uc785\ub2c8\ub2e4.");
			mGetting.setCancelable(false);
			mGetting.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mGetting.show();
			dlg = mGetting;
		} break;
		
		case 701 : {
			dlg = doConnectWifiDlg();
		} break;
		
		case 717 : {
			dlg = doDisconnectWifiDlg();
		} break;
		
		case 718 : {
			dlg = doConnectPasswordDlg();
		} break;
		}

		return dlg;
	}

	public AlertDialog doConnectPasswordDlg() {
		// Used when the tapped network has no saved configuration. It collects a password and adds
		// a new configuration.
		AlertDialog alert = null;
		final LayoutInflater inflater = LayoutInflater.from(this);
		View dlgWifiView = inflater.inflate(R.layout.dialog_wifi_password, null);

		if (dlgWifiView != null) {
			TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
			TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
			final EditText edit_pass = (EditText) dlgWifiView.findViewById(R.id.edit_pass);
			final CheckBox show = (CheckBox) dlgWifiView.findViewById(R.id.btn_show);

			String security = "None";
			// WPA-PSK is tested before WPA2-PSK, so capabilities "[WPA-PSK-TKIP][WPA2-PSK-CCMP]"
			// show "WPA-PSK". Anything else shows "None". The signal text below is a fixed label.
			if (sel_wifi.capabilities.contains("WPA-PSK")) {
				security = "WPA-PSK";
			}
			else if (sel_wifi.capabilities.contains("WPA2-PSK")) {
				security = "WPA2-PSK";
			}


			text_security.setText(security);
			text_signal.setText("Excellent");
			forget = false;
			show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean check) {
					// plain text when checked, masked password otherwise
					int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

					if (show.isChecked()) {
						type = InputType.TYPE_CLASS_TEXT;
					}

					edit_pass.setInputType(type);
					// Keeps the caret at the end of the typed password after the input type
					// switches.
					edit_pass.setSelection(edit_pass.length());
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sel_wifi.SSID);
			builder.setView(dlgWifiView);
			builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showDialog(706);
					clsNetworkUtil.disconnectNetwork(WifiActivity.this);
					String pass = null;
					
					// The 0, 1 or 2 from getScanResultSecurity selects which configuration builder
					// connectWifi uses.
					int security = getScanResultSecurity(sel_wifi);
					Editable text = edit_pass.getText();
					if (text != null) {
						pass = text.toString(); 
					}
					
					WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(WifiActivity.this, sel_wifi.SSID);
					// A saved configuration for the same SSID is forgotten first, so the new
					// password goes into a fresh configuration.
					if (conf != null) {
						clsNetworkUtil.fotgetNetwork(WifiActivity.this, conf.networkId);
					}
					
					clsNetworkUtil.disconnectNetwork(WifiActivity.this);
					// connectWifi runs on the click thread between showing and hiding progress
					// 706.
					change_wifi = connectWifi(security, sel_wifi.SSID, sel_wifi.BSSID, pass);
					
					hideDialog(706);
					dialog.cancel();
					// Removing the managed dialog makes the next showDialog(718) rebuild it for
					// the current sel_wifi instead of reusing the old title and views.
					removeDialog(718);
				} 
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					removeDialog(718);
				}
			});

			alert = builder.create();
			alert.show();
			
			// Each time the dialog is built, a fresh scan starts so the rows refresh behind it.
			initWifiScan();
		}

		return alert;
	}

	public AlertDialog doConnectWifiDlg() {
		// Used for a saved network that is not the current one. Connect reconnects its saved
		// networkId, and Forget removes it.
		AlertDialog alert = null;
		final LayoutInflater inflater = LayoutInflater.from(this);
		View dlgWifiView = inflater.inflate(R.layout.dialog_wifi_connect, null);

		if (dlgWifiView != null) {
			TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
			TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
			
			String security = "None";
			if (sel_wifi.capabilities.contains("WPA-PSK")) {
				security = "WPA-PSK";
			}
			else if (sel_wifi.capabilities.contains("WPA2-PSK")) {
				security = "WPA2-PSK";
			}

			text_security.setText(security);
			text_signal.setText("Excellent");
			forget = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sel_wifi.SSID);
			builder.setView(dlgWifiView);
			builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showDialog(706);
					clsNetworkUtil.disconnectNetwork(WifiActivity.this);
					
					// The configuration is looked up again at click time by SSID, not captured
					// when the dialog was built.
					WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(WifiActivity.this, sel_wifi.SSID);
					clsNetworkUtil.reconnectNetwork(WifiActivity.this, conf.networkId);
					
					hideDialog(706);
					dialog.cancel();
					removeDialog(701);
				} 
			});
			builder.setNeutralButton("Forget", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(WifiActivity.this, sel_wifi.SSID);
					if (clsNetworkUtil.fotgetNetwork(WifiActivity.this, conf.networkId)) {
						// After forgetting, the summary is recomputed, so it loses its "Saved"
						// prefix, and is written to the row keyed by the BSSID.
						String summary = summaryWifi(sel_wifi);
						
						PreferenceScreen screen = getPreferenceScreen();
						if (screen != null && screen.getPreferenceCount() > 0) {
							Preference pref = screen.findPreference(sel_wifi.BSSID);
							if (pref != null) {
								pref.setSummary(sel_wifi.BSSID + ", " + summary);
							}
						}

						// Stops the status receiver from overwriting that summary with the
						// disconnect message that follows.
						forget = true;
						dialog.dismiss();
						removeDialog(701);

					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					removeDialog(701);
				}
			});
			
			alert = builder.create();
			alert.show();
			
			initWifiScan();
		}
		
		return alert;
	}

	public AlertDialog doDisconnectWifiDlg() {
		// Used for the network currently connected. It returns null when the layout, the WifiInfo
		// or the saved configuration is missing, and showDialog then shows nothing.
		AlertDialog alert = null;
		final LayoutInflater inflater = LayoutInflater.from(this);
		View dlgWifiView = inflater.inflate(R.layout.dialog_wifi_disconnect, null);

		if (dlgWifiView == null) return null;
		
		WifiInfo info = clsNetworkUtil.getConnectivityWifiInfo(this);
		final WifiConfiguration config = clsNetworkUtil.getConnectivityConfiguredNetworks(this, sel_wifi.SSID);
		if (info == null || config == null) return null;

		TextView text_status = (TextView) dlgWifiView.findViewById(R.id.text_status);
		TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
		TextView text_speed = (TextView) dlgWifiView.findViewById(R.id.text_speed);
		TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
		TextView text_ip = (TextView) dlgWifiView.findViewById(R.id.text_ip);

		SupplicantState ss = info.getSupplicantState();
		String status = ss.toString();
		// COMPLETED reads as "Connected"; every other state shows its enum name, such as SCANNING.
		if (ss == SupplicantState.COMPLETED) {
			status = "Connected";
		}
		
		text_status.setText(status);
		text_speed.setText(String.valueOf(info.getLinkSpeed()) + "Mbps");
		// the address is stored little-endian
		int ip = info.getIpAddress();		
		String ipString = String.valueOf(ip & 0xFF) + "." +
		((ip >> 8) & 0xFF) + "." +
		((ip >> 16) & 0xFF) + "." +
		((ip >> 24) & 0xFF);
		text_ip.setText(ipString);
		
		String security = "None";
		if (sel_wifi.capabilities.contains("WPA-PSK")) {
			security = "WPA-PSK";
		}
		else if (sel_wifi.capabilities.contains("WPA2-PSK")) {
			security = "WPA2-PSK";
		}


		text_security.setText(security);

		text_signal.setText("Excellent");
		forget = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(sel_wifi.SSID);
		builder.setView(dlgWifiView);
		builder.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Only the link is dropped; the saved configuration stays, and status broadcasts
				// update the row.
				clsNetworkUtil.disconnectNetwork(WifiActivity.this);
				
				dialog.cancel();
				removeDialog(717);
			} 
		});
		builder.setNeutralButton("Forget", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Uses the configuration captured when the dialog was built, via the final local.
				if (clsNetworkUtil.fotgetNetwork(WifiActivity.this, config.networkId)) {
					String summary = summaryWifi(sel_wifi);
					
					PreferenceScreen screen = getPreferenceScreen();
					if (screen != null && screen.getPreferenceCount() > 0) {
						Preference pref = screen.findPreference(sel_wifi.BSSID);
						if (pref != null) {
							pref.setSummary(sel_wifi.BSSID + ", " + summary);
						}
					}

					forget = true;
					dialog.dismiss();
					removeDialog(717);

				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				removeDialog(717);
			}
		});

		alert = builder.create();
		alert.show();
		
		initWifiScan();
			
		return alert;
	}
	
	public boolean connectWifi(int security, String ssid, String bssid, String pass) {
		// Turns Wi-Fi on first and returns false if that fails. The only caller passes a value
		// from getScanResultSecurity, which is always 0, 1 or 2, so a configuration is always
		// built.
		WifiConfiguration wfc = null;
		if (!clsNetworkUtil.setWifiEnabled(this, true)) {
			return false;
		}
		
		switch(security) {
		case 0 : {
			wfc = clsNetworkUtil.connectOpenCapabilites(ssid, bssid);
		} break;
		
		case 1 : {
			wfc = clsNetworkUtil.connectWPA(ssid, bssid, pass);
		} break;
		
		case 2 : {
			wfc = clsNetworkUtil.connectWEP(ssid, bssid, pass);
		} break;
		}
		
		// The result is whether clsNetworkUtil accepted and connected the new configuration.
		return clsNetworkUtil.connectNetwork(this, wfc);
	}
	
	// 0 = open, 1 = WPA, 2 = WEP
	public int getScanResultSecurity(ScanResult scanResult) {
		// The modes are tried from the end, so WEP is checked, then WPA, then OPEN. "[WEP][ESS]"
		// gives 2, "[WPA2-PSK-CCMP][ESS]" gives 1 because it contains "WPA", and "[ESS]" matches
		// nothing and gives 0.
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "OPEN", "WPA", "WEP" };
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return i;
			}
		}

		return 0;
	}

	public void initWifiScan() {
		// A scan still pending is let go first, so at most one scan receiver is registered.
		if (scan_wifi != null) unregisterReceiver(scan_wifi);
		scan_wifi = new receiverWifiScan(this, new CallbackWifiScan() {
			@Override
			public void success(List<ScanResult> results) {
				// The receiver is unregistered before any UI work, so later scan broadcasts do not
				// re-enter this callback.
				if (scan_wifi != null) unregisterReceiver(scan_wifi);
				scan_wifi = null;
				hideDialog(709);
				// An empty or null result keeps the previous list and rows unchanged.
				if (results == null || results.size() < 1) return;

				// This shared list is what loadPreference and findWifiScanOfBSSID read.
				clsWifiScanUtil.wifi_scan = results;
				loadPreference();

				scan_wifi = null;
				scan_filter = null;
			}

			@Override
			public void fail(HashMap<String, String> result) {
				if (scan_wifi != null) unregisterReceiver(scan_wifi);
				scan_wifi = null;
				hideDialog(709);
			}

		});

		scan_filter = new IntentFilter();
		scan_filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered before start so the results broadcast cannot arrive unheard.
		registerReceiver(scan_wifi, scan_filter);

		scan_wifi.start();
	}

	public void monitorWifis() {
		// Registers clsWifiMonitor for the same three broadcasts that initWifiStatus listens to.
		mMonitor = new clsWifiMonitor(this);
		mMonitorFilter = new IntentFilter();
		mMonitorFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mMonitorFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mMonitorFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION); 
		registerReceiver(mMonitor, mMonitorFilter);
	}


	public void initWifiStatus() {
		recv_wifi = new receiverWifiStatus(this, new Callback() {
			@SuppressLint("NewApi")
			@Override
			public void success(HashMap<String, String> result) {
				// The callback map carries the event's "bssid" and a status "msg".
				final String bssid = result.get("bssid");
				final String msg = result.get("msg");
				PreferenceScreen screen = getPreferenceScreen();
				// Events are ignored until loadPreference has added at least one row.
				if (screen != null && screen.getPreferenceCount() >= 1) {
					// With an empty BSSID, only the last-tapped row is updated, to the off icon
					// and the message, and every progress dialog is removed.
					if (bssid.equals("") && sel_wifi != null) {
						Preference pref = screen.findPreference(sel_wifi.BSSID);
						if (pref == null) {
							removeDialogAll();
						}
						else {
							pref.setIcon(R.drawable.ic_wifi_off_4);
							pref.setSummary(sel_wifi.BSSID + ", " + msg);
							removeDialogAll();
						}
					}
					else {
						// Otherwise every row is visited. The row whose key equals the event BSSID
						// takes the message, and all others get a freshly computed summary and an
						// off icon.
						final int count = screen.getPreferenceCount();
						for (int i=0; i < count; i++) {
							Preference pref = screen.getPreference(i);
							if (pref == null) continue;

							String key = pref.getKey();
							if (key == null) continue;

							if (key.equals(bssid)) {
								ScanResult scan = findWifiScanOfBSSID(bssid);
								// If the BSSID is no longer in the scan list, the progress dialogs
								// are removed and the walk stops.
								if (scan == null) {
									removeDialogAll();
									break;
								}
								
								if (msg.equals("Connected")) {
									pref.setSummary(scan.BSSID + ", " + msg);

									// signal strength bucket from the (negative) dBm level
									int level = (scan.level * -1) / 25;
									// Example: level -60 gives 60/25 = 2 and icon ic_wifi_on_3,
									// and -30 gives 1. Levels above -25 or at -125 and below fall
									// to the default icon.
									switch (level) {
									case 1 : pref.setIcon(R.drawable.ic_wifi_on); break;
									case 2 : pref.setIcon(R.drawable.ic_wifi_on_3); break;
									case 3 : pref.setIcon(R.drawable.ic_wifi_on_2); break;
									case 4 : pref.setIcon(R.drawable.ic_wifi_on_1); break;
									default : pref.setIcon(R.drawable.ic_wifi_on); break;
									}
									// On a Wi-Fi connection the connect progress is swapped for
									// 710 while getInfoOfWiFi polls. That blocks the callback's
									// thread for up to about 3.3 seconds before 710 is hidden.
									if (isWiFi()) {
										hideDialog(706);
										showDialog(710);
										getInfoOfWiFi();
										hideDialog(710);
										showDialog(711);
									}
									change_wifi = false;
								}
								else {
									// After a Forget, the summary written by that handler is kept.
									if (!forget) {
										pref.setSummary(scan.BSSID + ", " + msg);
									}

									// A disconnect ends the connect attempt's progress dialog.
									if (msg.equals("Disconnected")) {
										hideDialog(706);
									}

									int level = (scan.level * -1) / 25;
									switch (level) {
									case 1 : pref.setIcon(R.drawable.ic_wifi_off_4); break;
									case 2 : pref.setIcon(R.drawable.ic_wifi_off_3); break;
									case 3 : pref.setIcon(R.drawable.ic_wifi_off_2); break;
									case 4 : pref.setIcon(R.drawable.ic_wifi_off_1); break;
									default : pref.setIcon(R.drawable.ic_wifi_off_4); break;
									}
								}
							}
							else {
								// Every row other than the event's is drawn as not connected, with
								// its summary rebuilt from the scan.
								ScanResult scan = findWifiScanOfBSSID(key);
								if (scan != null) {
									String summary = summaryWifi(scan);
									pref.setSummary(key + ", " + summary);

									int level = (scan.level * -1) / 25;
									switch (level) {
									case 1 : pref.setIcon(R.drawable.ic_wifi_off_4); break;
									case 2 : pref.setIcon(R.drawable.ic_wifi_off_3); break;
									case 3 : pref.setIcon(R.drawable.ic_wifi_off_2); break;
									case 4 : pref.setIcon(R.drawable.ic_wifi_off_1); break;
									default : pref.setIcon(R.drawable.ic_wifi_off_4); break;
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void fail(HashMap<String,String> result) {

			}

		});
		recv_filter = new IntentFilter();
		recv_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		recv_filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		recv_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION); 
		registerReceiver(recv_wifi, recv_filter);
	}

	
	public void hideDialog(int id) {
		// dismissDialog hides a managed dialog but keeps it cached for the next showDialog. Each
		// id is dismissed only if its dialog exists and is showing.
		switch (id) {
		case 709 : {
			if (mScanning != null && mScanning.isShowing()) {
				dismissDialog(id);
			}
		} break;
		
		case 706 : {
			if (mWifiDlg != null && mWifiDlg.isShowing()) {
				dismissDialog(id);
			}
		} break;
		
		case 710 : {
			if (mNetDlg != null && mNetDlg.isShowing()) {
				dismissDialog(id);
			}
		} break;
		
		case 711 : {
			if (mSignDlg != null && mSignDlg.isShowing()) {
				dismissDialog(id);
			}
		} break;
		
		case 712 : {
			if (mInfoDlg != null && mInfoDlg.isShowing()) {
				dismissDialog(id);
			}
		} break;
		
		case 714 : {
			if (mGetting != null && mGetting.isShowing()) {
				dismissDialog(id);
			}
		} break;
		}
	}

	
	public void loadPreference() {
		PreferenceScreen screen = getPreferenceScreen();
		if (screen == null) {
			return;
		}

		// The list is rebuilt from scratch after every successful scan.
		screen.removeAll();

		if (clsWifiScanUtil.wifi_scan == null) {
			return;
		}

		String conn_bssid = clsNetworkUtil.getConnectivityBSSIDString(this);
		final int size = clsWifiScanUtil.wifi_scan.size();
		for (int i=0; i < size; i++) {
			boolean status = false;
			ScanResult scan = clsWifiScanUtil.wifi_scan.get(i);
			// Only access points whose SSID contains ssid_check get a row.
			if (!scan.SSID.contains(ssid_check)) {
				continue;
			}

			String bssid = "\"" + scan.BSSID + "\"";
			// The connected BSSID may be reported bare or quoted, so both forms are compared.
			if (scan.BSSID.equals(conn_bssid) || bssid.equals(conn_bssid)) {
				status = true;
				mWifiNow = scan;
			}

			// findPreference stops a BSSID that appears twice in one scan from getting two rows.
			if (!findPreference(screen, scan.BSSID)) {
				addPreference(screen, scan, status);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void initUX() {
		// With no info string, both flags stay at their default of 1.
		if (clsHttpUtil.http_info == null) {
			return;
		}

		if (clsHttpUtil.http_info.contains("ux")) {
			try {
				JSONObject ux = new JSONObject(clsHttpUtil.http_info).getJSONObject("ux");

				// A flag is read from ux only when its name appears anywhere in the raw text;
				// otherwise it becomes 0. If the name appears but ux lacks the object, the
				// JSONException is caught and the flag keeps whatever it already held.
				enable_live = (clsHttpUtil.http_info.contains("live")) ? 1 : 0;
				if (enable_live == 1) {
					enable_live = ux.getJSONObject("live").getInt("enabled");
				}

				enable_playback = (clsHttpUtil.http_info.contains("playback")) ? 1 : 0;
				if (enable_playback == 1) {
					enable_playback = ux.getJSONObject("playback").getInt("enabled");
				}

				// Asks the system to rebuild the options menu after the flags change.
				invalidateOptionsMenu();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	public boolean findPreference(PreferenceScreen screen, String bssid) {
		// Matches rows by summary prefix rather than by key. For example, summary
		// "aa:bb:cc:dd:ee:ff, Connected" matches BSSID "aa:bb:cc:dd:ee:ff".
		final int count = screen.getPreferenceCount();
		for (int i=0; i < count; i++) {
			Preference pref = screen.getPreference(i);
			if (pref == null) continue;

			CharSequence summary = pref.getSummary();
			if (summary == null) continue;

			// Each summary starts with the row's BSSID and a comma.
			String sum = summary.toString(); 
			if (sum.startsWith(bssid + ",")) {
				return true;
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	public boolean addPreference(PreferenceScreen screen, ScanResult wifi, boolean status) {
		final Preference pref = new Preference(this);

		// The BSSID key is what the click handler and the status receiver use to find the row's
		// scan entry.
		pref.setKey(wifi.BSSID);
		pref.setTitle(wifi.SSID);
		pref.setPersistent(true);

		String summary = summaryWifi(wifi);
		// The connected access point shows "Connected" and the on icon. Every other row starts
		// with its security summary and the weakest off icon.
		if (status) {
			summary = "Connected";
		}

		pref.setSummary(wifi.BSSID + ", " + summary);

		int level = (wifi.level * -1) / 25;
		pref.setIcon((status) ? R.drawable.ic_wifi_on : R.drawable.ic_wifi_off_4);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String key = preference.getKey();
				if (key == null) {
					return false;
				}

				// Null when the scan list has been replaced and no longer holds this BSSID; the
				// click is then ignored.
				sel_wifi = findWifiScanOfBSSID(key);
				if (sel_wifi == null) {
					return false;
				}
 
				
				// unknown network asks for a password; the current one offers disconnect
				WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(WifiActivity.this, sel_wifi.SSID);
				if (conf == null) {
					showDialog(718);
				}
				else {
					// A saved configuration that is not CURRENT gets the connect-or-forget dialog
					// instead.
					if (conf.status == WifiConfiguration.Status.CURRENT) {
						showDialog(717);
					}
					else {
						showDialog(701);
					}
				}
				
				
				return true;
			}
		});

		screen.addPreference(pref);

		return true;
	}

	public void loadSavedWifis(){
		// Reads the Wi-Fi config file under PATH_CONFIG into a fresh clsJson, when the file exists
		// and reads back non-null.
		mSavedWifi = new clsJson();

		File path = clsFile.makeDirectory(clsFile.PATH_CONFIG);
		mWificfgFile = clsFile.makeFile(path, "" + clsFile.PATH_CONFIG + clsFile.FILE_WIFI);

		if (clsFile.isFile(mWificfgFile)) {
			String result = clsFile.readFile(mWificfgFile);
			if (result != null) {
				mSavedWifi.stringToObjects(result);
			}
		}

	}

	public String summaryWifi(ScanResult scan) {
		boolean status = false;
		// Example: a saved network with "[WPA-PSK-TKIP][WPA2-PSK-CCMP][WPS]" and "Home" in its
		// SSID gives "Saved, secured with WPA/WPA2 (WPS available)". An unsaved "[WPA2-PSK-CCMP]"
		// gives "Secured with WPA2".
		String summary = "Secured with ";
		
		WifiConfiguration conf = clsNetworkUtil.getConnectivityConfiguredNetworks(this, scan.SSID);
		if (conf != null) {
			summary = "Saved, secured with ";
			
		}
		
		if (scan.capabilities.contains("WPA-PSK")) {
			summary += "WPA";
			status = true;
		}

		// The slash goes between WPA and WPA2 when both are found.
		if (status && scan.capabilities.contains("WPA2-PSK")) {
			summary += "/";
		}

		if (scan.capabilities.contains("WPA2-PSK")) {
			summary += "WPA2";
			status = true;
		}

		// The WPS note is added only for SSIDs containing "Home" that also show a PSK mode.
		if (scan.SSID.contains("Home")) {				
			if (scan.capabilities.contains("WPS") && status) {
				summary += " (WPS available)";
			}
		}

		return summary;
	}

	public ScanResult findWifiScanOfBSSID(String bssid) { 
		// Accepts the BSSID bare or in quotes and returns the first match, or null. It reads
		// clsWifiScanUtil.wifi_scan without a null check, so a scan must have stored results
		// first.
		ScanResult find = null;
		String label;
		final int size = clsWifiScanUtil.wifi_scan.size();
		for (int i=0; i < size; i++) {
			ScanResult scan = clsWifiScanUtil.wifi_scan.get(i);
			label = "\"" + scan.BSSID + "\"";

			if (scan.BSSID.equals(bssid) || label.equals(bssid)) {
				find = scan;
				break;
			}
		}

		return find;
	}
	
	public String getWiFiSSID(Context oContext) {
		// The SSID of the current connection, which may come wrapped in quotes; doLive and
		// doPlayback allow for both forms.
		WifiManager oManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo oWifiInfo = oManager.getConnectionInfo();
		return oWifiInfo.getSSID();
	}


	// waits for the local IP and falls back to the defaults if it never arrives
	public void getInfoOfWiFi() {
		boolean status = true;

		int count = 0;

		// Polls every 300 ms, sleeping the calling thread, until clsNetworkUtil fills in the local
		// IP.
		while (clsNetworkUtil.net_local_ip == null) {
			if (count > max_count) {
				Log.d(TAG_WIFI, "getInfoOfWiFi : the net_local_ip have no value.(max_count)");
				status = false;
				break;
			}
			try {
				Thread.sleep(300);
				count++;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				status = false;
				Log.d(TAG_WIFI, "getInfoOfWiFi : " + e.toString());
				break;
			}
		}


		// A timeout or an interrupt leaves the shared network fields at defaults: broadcast 0 and
		// the default local IP and port.
		if (status == false) {
			clsNetworkUtil.net_broadcast = 0;
			clsNetworkUtil.net_local_ip = clsNetworkUtil.DEFAULT_LOCAL_IP;
			clsNetworkUtil.net_loacl_port = clsNetworkUtil.DEFAULT_LOCAL_PORT;
		}

	}
	
	/**
	 * Dismisses every progress dialog id but keeps them cached for reuse.
	 */
	public void hideDialogAll() {
		this.hideDialog(709);
		this.hideDialog(706);
		this.hideDialog(710);
		this.hideDialog(711);
		this.hideDialog(712);
		this.hideDialog(714);
	}
	
	public void removeDialogAll() {
		// Discards the cached progress dialogs so the next showDialog rebuilds them; ids never
		// shown are simply absent.
		this.removeDialog(709);
		this.removeDialog(706);
		this.removeDialog(710);
		this.removeDialog(711);
		this.removeDialog(712);
		this.removeDialog(714);
	}
	
	public boolean isWiFi() {
		// True only when clsNetworkUtil reports the active connection type as Wi-Fi.
		int status = clsNetworkUtil.getConnectivityStatus(this);
		return status == clsNetworkUtil.TYPE_WIFI;
	}
	
}
