/*
 * Lists nearby Wi-Fi access points whose SSID contains ssid_check, one preference row per BSSID,
 * and lets the user connect to, disconnect from or forget the network behind a row. onCreate
 * registers a Wi-Fi status receiver and then starts a scan. The scan callback stores its results
 * in the shared list clsWifiScanUtil.wifi_scan and rebuilds the rows from it. Tapping a row stores
 * the scan entry in sel_wifi and opens a connect, reconnect or disconnect dialog, chosen by the
 * saved network configuration for that SSID. Later status broadcasts rewrite the summaries and
 * icons of the rows whose keys match. Dialogs are managed by numeric id through showDialog,
 * onCreateDialog, hideDialog and removeDialog, and share the sel_wifi and forget fields.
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

public class Wifi2Activity extends PreferenceActivity implements View.OnClickListener {

	public String TAG_WIFI = "TAG_WIFI";
	/**
	 * Holds the result of the last connectWifi call from the password dialog, and is set back to
	 * false once a "Connected" status arrives for a listed row.
	 */
	public boolean change_wifi = false;
	/**
	 * Limit on the polling loop in getInfoOfWiFi: sleeps happen while count is 0 through 10, so at
	 * most 11 waits of 300 ms before it gives up.
	 */
	public final static int max_count = 10;
	/**
	 * Read from MainActivity once, when the class is initialised. loadPreference uses it as a
	 * substring filter on SSIDs, and doSetting uses it as a 4-character prefix match.
	 */
	public static String ssid_check =  MainActivity.ssid_check;

	public clsJson		mSavedWifi;
	public File		mWificfgFile;
	public static Context context_main;           // 현재 Ctivity 의 Context

    public String pre_activity = null;			// 이전 activity

	/**
	 * Each progress dialog field is assigned when onCreateDialog builds its id (706, 710, 712, 714
	 * and 709 below). hideDialog checks the field before dismissing that id.
	 */
	public ProgressDialog mWifiDlg = null;
	public ProgressDialog mNetDlg = null;
	public ProgressDialog mSignDlg = null;
	public ProgressDialog mInfoDlg = null;
	public ProgressDialog mGetting = null;
	public ProgressDialog mScanning = null;

	/*******************************************************************
	 * WiFi Monitor 관련 변수
	 ******************************************************************/
	public clsWifiMonitor mMonitor;	// Wifi 현재 상태
	public IntentFilter	mMonitorFilter;
	/**********************************************************************************
	 * WiFi Scan 변수들
	 **********************************************************************************/
	public clsWifiScan				mWifiScan;
	public boolean 				mReStart;
	public IntentFilter 			mFilter;

	/**
	 * Set by loadPreference to the scan entry whose BSSID matches the one the connectivity service
	 * reports.
	 */
	public ScanResult mWifiNow = null;				// 현재 연결된 무선랜
	/**
	 * Set by the row click handler before any of dialogs 701, 717 and 718 is shown. The dialog
	 * builders and the status callback read it.
	 */
	public ScanResult sel_wifi = null;				// 선택된 AP

	/**
	 * Registered in initWifiStatus during onCreate and unregistered in onDestroy, so it lives
	 * exactly as long as the screen.
	 */
	public receiverWifiStatus recv_wifi = null;	// Wifi 상태 받는 BroadcastReceiver
	public IntentFilter recv_filter = null;		// Filter

	/**
	 * The live and playback flags start at 1 (enabled) and are overwritten from the "ux" JSON in
	 * initUX.
	 */
	public int enable_live = 1;
	public int enable_playback = 1;
	public int enable_settings = 1;

	/**
	 * Non-null only while a scan receiver is registered. Every path that unregisters it checks for
	 * null first and then clears it, so it is never unregistered twice.
	 */
	public receiverWifiScan scan_wifi = null;
	public IntentFilter scan_filter = null;

	public boolean speed_up = false;

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wifi_scanner);

	    getActionBar().setTitle(R.string.wifi_scanner);
	    getActionBar().setIcon(R.drawable.ic_action_network_wifi);

	    // Extra supplied by the launching activity; it may be null when the extra is absent.
	    pre_activity = getIntent().getStringExtra("pre_activity");

		// Order matters: the status receiver is registered before the first scan. Its callback
		// returns early while the screen has no rows, so it only takes effect after the scan
		// callback has built the list.
		initUX();
		initWifiStatus();

		refreshWifiScan();
	}

	public void onMessage(int what, String msg){
	}

	@Override
	protected void onDestroy() {
		// A scan still pending and the status receiver go with the screen.
		if(scan_wifi != null) unregisterReceiver(scan_wifi);
		unregisterReceiver(recv_wifi);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wifi2, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int iID = item.getItemId();
		switch(iID) {
		// Home finishes this screen. Search starts a fresh scan with its progress dialog. Every
		// item, handled or not, returns true.
		case R.id.menu_home :
			finish();
			break;
		case R.id.menu_search :
			refreshWifiScan();
			break;
		case R.id.menu_setting :
			doSetting();
			break;
		}
		return true;
	}

	/**
	 * Opens SettingActivity only when the Wi-Fi connection is up and its SSID matches ssid_check;
	 * otherwise it shows a not-connected toast.
	 */
	public void doSetting(){
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(wifi.isConnected()) {
			String ssid =getWiFiSSID(context_main);
			boolean matched = false;
			// SSID가 짧으면 비교할 수 없으므로 연결되지 않은 것으로 본다.
			if(ssid != null && ssid.length() >= 5) {
				// Two 4-character windows are compared because WifiManager usually reports the
				// SSID inside double quotes. For example, with ssid_check "ABCD" and SSID
				// "\"ABCD01\"": offset 0 gives "\"ABC" (no match), while offset 1 gives "ABCD"
				// (match).
				String ssid_temp = ssid.substring(0,4);
				String ssid_temp2 = ssid.substring(1,5);
				matched = ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check);
			}
			if(matched) {  // 블랙박스에 연결이 되었을때만 Setting을 할 수 있다.
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "블랙박스에 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "블랙박스에 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers a new scan receiver and then shows progress dialog 709. Both the success and fail
	 * callbacks hide that dialog again.
	 */
	public void refreshWifiScan() {
		initWifiScan();
		showDialog(709);
	}

    /**
     * Activity.showDialog calls this only when the id has no cached dialog. That is why each
     * button handler below calls removeDialog, so the next showDialog rebuilds the dialog for the
     * current sel_wifi. The progress cases call show() themselves and keep a reference for
     * hideDialog. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog dlg = null;
        switch (id) {
        case 701:
        	dlg = doConnectWifiDlg();
        	break;
        case 718:
        	dlg = doConnectPasswordDlg();
        	break;
        case 717:
        	dlg = doDisconnectWifiDlg();
        	break;
		case 706:
			mWifiDlg = new ProgressDialog(this);
			mWifiDlg.setMessage("WIFI 연결 중입니다.");
			mWifiDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mWifiDlg.show();
        	dlg = mWifiDlg;
        	break;
        case 709:
			mScanning = new ProgressDialog(this);
			mScanning.setMessage("WIFI 검색 중입니다.");
			mScanning.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mScanning.show();
        	dlg = mScanning;
        	break;
		case 710:
			mNetDlg = new ProgressDialog(this);
			mNetDlg.setMessage("WIFI 정보를 가져오는 중입니다.");
			mNetDlg.setCancelable(false);
			mNetDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mNetDlg.show();
			dlg = mNetDlg;
			break;
		case 712:
			mInfoDlg = new ProgressDialog(this);
			mInfoDlg.setMessage("정보를 설정하는 중입니다.");
			mInfoDlg.setCancelable(false);
			mInfoDlg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mInfoDlg.show();
			dlg = mInfoDlg;
        	break;
		case 714:
			mGetting = new ProgressDialog(this);
			mGetting.setMessage("정보를 가져오는 중입니다.");
			mGetting.setCancelable(false);
			mGetting.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			mGetting.show();
			dlg = mGetting;
        	break;
        default:
        	break;
        }
        return dlg;
    }

    /**
     * Dialog 718, opened when no saved configuration exists for the selected SSID: it asks for a
     * password and builds a new configuration.
     */
    public AlertDialog doConnectPasswordDlg() {
    	AlertDialog dlg = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dlgWifiView = factory.inflate(R.layout.dialog_wifi_password, null);
    	if(dlgWifiView == null) return dlg;
        final TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
        final TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
        final EditText edit_pass = (EditText) dlgWifiView.findViewById(R.id.edit_pass);
        final CheckBox	show = (CheckBox) dlgWifiView.findViewById(R.id.btn_show);
        String 		security  = "None";
        // "WPA-PSK" is tested first, so an AP advertising both WPA and WPA2 is labelled WPA-PSK.
        // The signal label is always the fixed text "Excellent".
        if(sel_wifi.capabilities.contains("WPA-PSK")) {
        	security = "WPA-PSK";
        } else if(sel_wifi.capabilities.contains("WPA2-PSK")) {
        	security = "WPA2-PSK";
        }
        text_security.setText(security);
        text_signal.setText("Excellent");
        // A newly built dialog clears forget, so status updates may rewrite the selected row's
        // summary again.
        forget = false;
	    // Switches the field between plain and masked text. The cursor is moved back to the end
	    // because changing the input type resets the selection.
	    show.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	int type = 0;
            	if(show.isChecked()) {
            		type = InputType.TYPE_CLASS_TEXT;
            	} else {
            		type = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
            	}
            	edit_pass.setInputType(type);
            	edit_pass.setSelection(edit_pass.length());
            }
        });

        AlertDialog.Builder  dlgWifi = new AlertDialog.Builder(this);
       	dlgWifi.setTitle(sel_wifi.SSID);
       	dlgWifi.setView(dlgWifiView);
       	dlgWifi.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		// The connecting dialog 706 stays up after this handler returns. The status
        		// callback hides it on "Connected" or "Disconnected"; here it is hidden only when
        		// connectWifi reports failure.
        		showDialog(706);
        		clsNetworkUtil.disconnectNetwork(Wifi2Activity.this);

        		// WiFi Configuration 정보 생성
            	int security = getScanResultSecurity(sel_wifi);
        		String pass = null;
        		Editable text = edit_pass.getText();
        		if(text != null) {
        			pass = text.toString();
        		}
        		// 기존 WiFi 관련 설정을 지운다.
        		WifiConfiguration conf_wifi = clsNetworkUtil.getConnectivityConfiguredNetworks(Wifi2Activity.this, sel_wifi.SSID);
        		if(conf_wifi != null) {
        			clsNetworkUtil.fotgetNetwork(Wifi2Activity.this, conf_wifi.networkId);
        		}
	     		clsNetworkUtil.disconnectNetwork(Wifi2Activity.this);
        		// 실제 WiFi를 접속한다.
        		change_wifi = connectWifi(security, sel_wifi.SSID, sel_wifi.BSSID, pass);
        		if(change_wifi == false) {
        			hideDialog(706);
        		}
        		dialog.cancel();
        		// Drops the cached dialog so the next tap rebuilds it with the newly selected
        		// network.
        		removeDialog(718);
            }
        });
       	dlgWifi.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.cancel();
        		removeDialog(718);
            }
        });
        dlg = dlgWifi.create();
        dlg.show();
        // Each time one of these dialogs is built, a new scan starts, replacing any scan receiver
        // still pending.
        initWifiScan();
        return dlg;
    }

    /**
     * Dialog 701, opened when a saved but not current configuration exists: Connect reuses the
     * saved network id, and Forget deletes it.
     */
    public AlertDialog doConnectWifiDlg() {
    	AlertDialog dlg = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dlgWifiView = factory.inflate(R.layout.dialog_wifi_connect, null);
    	if(dlgWifiView == null) return dlg;
        TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
        TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
        String 	security  = "None";
        if(sel_wifi.capabilities.contains("WPA-PSK")) {
            security = "WPA-PSK";
        } else if(sel_wifi.capabilities.contains("WPA2-PSK")) {
        	security = "WPA2-PSK";
        }
        text_security.setText(security);
        text_signal.setText("Excellent");
        forget = false;

        AlertDialog.Builder  dlgWifi = new AlertDialog.Builder(this);
       	dlgWifi.setTitle(sel_wifi.SSID);
       	dlgWifi.setView(dlgWifiView);
       	dlgWifi.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		showDialog(706);
        		clsNetworkUtil.disconnectNetwork(Wifi2Activity.this);

        		// 이전에 설정한 Wifi로 연결함
        		WifiConfiguration conf_wifi = clsNetworkUtil.getConnectivityConfiguredNetworks(Wifi2Activity.this, sel_wifi.SSID);
        		// Reconnects using the saved configuration's network id. Dialog 706 is hidden
        		// straight after this call instead of waiting for a status broadcast.
        		clsNetworkUtil.reconnectNetwork(Wifi2Activity.this, conf_wifi.networkId);

        		hideDialog(706);

        		dialog.cancel();
        		removeDialog(701);
            }
        });
       	dlgWifi.setNeutralButton("Forget", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

        		WifiConfiguration conf_wifi = clsNetworkUtil.getConnectivityConfiguredNetworks(Wifi2Activity.this, sel_wifi.SSID);
        		// When the removal succeeds, the row summary is rebuilt from summaryWifi. Setting
        		// forget to true then stops the status callback from overwriting that summary.
        		if(clsNetworkUtil.fotgetNetwork(Wifi2Activity.this, conf_wifi.networkId)) {
        			// 선택된 SSID를 Network ID 없애버린다.
                	String summary = summaryWifi(sel_wifi);
                    PreferenceScreen screen = getPreferenceScreen();
                    if(screen != null) {
                    	if (screen.getPreferenceCount() > 0 ) {
                    		Preference pref = screen.findPreference(sel_wifi.BSSID);
                    		if(pref != null) {
                        		pref.setSummary(sel_wifi.BSSID + ", " + summary );
                    		}
                    	}
                    }
                    forget = true;
                    dialog.dismiss();
                    removeDialog(701);
                    return;
        		}
       		}
       	});
       	dlgWifi.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.cancel();
        		removeDialog(701);
            }
        });
        dlg = dlgWifi.create();
        dlg.show();
        initWifiScan();
        return dlg;
    }

    /**
     * Dialog 717, for the network that is currently connected. It returns null, and so shows
     * nothing, when either the connection info or the saved configuration cannot be read.
     */
    public AlertDialog doDisconnectWifiDlg() {
    	AlertDialog dlg = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dlgWifiView = factory.inflate(R.layout.dialog_wifi_disconnect, null);
    	if(dlgWifiView == null) return dlg;

    	WifiInfo wifi_info = clsNetworkUtil.getConnectivityWifiInfo(this);
   		final WifiConfiguration wifi_config = clsNetworkUtil.getConnectivityConfiguredNetworks(this,sel_wifi.SSID);
    	if(wifi_info == null || wifi_config == null) return dlg;

    	TextView text_status = (TextView) dlgWifiView.findViewById(R.id.text_status);
        TextView text_signal = (TextView) dlgWifiView.findViewById(R.id.text_signal);
        TextView text_speed = (TextView) dlgWifiView.findViewById(R.id.text_speed);
        TextView text_security = (TextView) dlgWifiView.findViewById(R.id.text_security);
        TextView text_ip = (TextView) dlgWifiView.findViewById(R.id.text_ip);

       	SupplicantState status = wifi_info.getSupplicantState();
       	String text_state = status.toString();
       	// COMPLETED is shown as "Connected"; every other supplicant state is shown by its enum
       	// name.
       	if(status == SupplicantState.COMPLETED) {
       		text_state = "Connected";
       	}
       	text_status.setText(text_state);
       	text_speed.setText(String.valueOf(wifi_info.getLinkSpeed()) + "Mbps");
       	int ip = wifi_info.getIpAddress();
       	String ipAddress = (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
       	text_ip.setText(ipAddress);
        String 	security  = "None";
        if(sel_wifi.capabilities.contains("WPA-PSK")) {
            security = "WPA-PSK";
        } else if(sel_wifi.capabilities.contains("WPA2-PSK")) {
        	security = "WPA2-PSK";
        }
        text_security.setText(security);
        text_signal.setText("Excellent");
        forget = false;

        AlertDialog.Builder  dlgWifi = new AlertDialog.Builder(this);
       	dlgWifi.setTitle(sel_wifi.SSID);
       	dlgWifi.setView(dlgWifiView);
       	dlgWifi.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		clsNetworkUtil.disconnectNetwork(Wifi2Activity.this);
        		dialog.cancel();
        		removeDialog(717);
            }
        });
       	dlgWifi.setNeutralButton("Forget", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		// Uses the configuration captured when the dialog was built. On success it updates
        		// the row the same way the Forget button in dialog 701 does.
        		if(clsNetworkUtil.fotgetNetwork(Wifi2Activity.this, wifi_config.networkId)) {
		        	// 선택된 SSID를 Network ID 없애버린다.
		        	String summary = summaryWifi(sel_wifi);
		           	PreferenceScreen screen = getPreferenceScreen();
		           	if(screen != null) {
		           		if (screen.getPreferenceCount() > 0 ) {
		           			Preference pref = screen.findPreference(sel_wifi.BSSID);
		           			if(pref != null) {
		           				pref.setSummary(sel_wifi.BSSID + ", " + summary );
		           			}
		           		}
		           	}
		           	forget = true;
		            dialog.dismiss();
		            removeDialog(717);
		            return;
           		}
       		}
       	});
       	dlgWifi.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.cancel();
        		removeDialog(717);
            }
        });
        dlg = dlgWifi.create();
        dlg.show();
        initWifiScan();
        return dlg;
    }

    /**
     * Returns false without building a configuration when Wi-Fi cannot be enabled. Otherwise it
     * builds an open, WPA or WEP configuration from the security code and returns connectNetwork's
     * result.
     */
    public boolean connectWifi(int security, String ssid, String bssid, String pass) {
    	boolean ret = false;
    	WifiConfiguration wfc = null;
    	if(!clsNetworkUtil.setWifiEnabled(this, true)) {
		} else {
	    	switch(security) {
		    case 0 :
		    	wfc = clsNetworkUtil.connectOpenCapabilites(ssid, bssid);
		    	break;
		    case 1 :
		    	wfc = clsNetworkUtil.connectWPA(ssid, bssid, pass);
		    	break;
		    case 2 :
		    	wfc = clsNetworkUtil.connectWEP(ssid, bssid, pass);
		    	break;
	    	}
	    	ret =  clsNetworkUtil.connectNetwork(this, wfc);
		}
		return ret;
    }

    /**
     * Tests the modes from the last to the first, so WEP (2) wins over WPA (1), which wins over
     * OPEN (0). For example, "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives 1, while "[ESS]"
     * matches nothing and falls back to 0.
     */
    public int getScanResultSecurity(ScanResult scanResult) {
    	final String cap = scanResult.capabilities;
    	final String[] securityModes = { "OPEN", "WPA", "WEP"};
    	for (int i = securityModes.length - 1; i >= 0; i--) {
    		if (cap.contains(securityModes[i])) {
    			return i;
    		}
    	}
    	return 0;
    }

    public void initWifiScan() {
		// A scan still pending is let go first, so at most one scan receiver is registered.
		if(scan_wifi != null) unregisterReceiver(scan_wifi);
		scan_wifi = new receiverWifiScan(this, new CallbackWifiScan(){
			@Override
			public void	success(List<ScanResult> result) {
				// The receiver is unregistered and cleared before anything else, so onDestroy or a
				// later initWifiScan does not unregister it again.
				if(scan_wifi != null) unregisterReceiver(scan_wifi);
				scan_wifi = null;
				hideDialog(709);
				// An empty or null result leaves the previous scan list and rows as they were.
				if(result == null || result.size() < 1) {
					return;
				}
				// 현재의 Scan 결과를 저장한다.
				clsWifiScanUtil.wifi_scan = result;
				loadPreference();
				scan_wifi = null;
				scan_filter = null;
			}
			@Override
			public void	fail(HashMap<String, String> result) {
				if(scan_wifi != null) unregisterReceiver(scan_wifi);
				scan_wifi = null;
				hideDialog(709);
			}
		});

		scan_filter = new IntentFilter();
		scan_filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The receiver is registered before the scan starts, so the scan-results broadcast cannot
		// arrive before anything is listening.
		registerReceiver(scan_wifi, scan_filter);
		scan_wifi.start();
    }

    /**
     * Registers a new clsWifiMonitor for the network-state and supplicant actions and keeps it in
     * mMonitor, which is the reference needed to unregister it.
     */
    public void monitorWifis() {
    	mMonitor = new clsWifiMonitor(this);
        mMonitorFilter = new IntentFilter();
        mMonitorFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mMonitorFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mMonitorFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    	this.registerReceiver(mMonitor, mMonitorFilter);
    }

    public void initWifiStatus() {
		recv_wifi = new receiverWifiStatus(this, new Callback(){
		@SuppressLint("NewApi")
		public void	success(HashMap<String, String> result) {
			// The callback map carries "bssid" and "msg". An empty bssid refers to the currently
			// selected row; any other value is matched against row keys.
			String bssid = result.get("bssid");
			String msg = result.get("msg");
			PreferenceScreen screen = getPreferenceScreen();
			if(screen == null || screen.getPreferenceCount() < 1) return;
			if(bssid.equals("") == true && sel_wifi != null) {
				Preference preference = screen.findPreference(sel_wifi.BSSID);
				if(preference == null) {
					// The selected network has no row, so only the cached progress dialogs are
					// discarded.
					removeDialogAll();
					return;
				} else {
					preference.setIcon(R.drawable.ic_wifi_off_4);
    		        preference.setSummary(sel_wifi.BSSID + ", " + msg );
					removeDialogAll();
				}
			} else {
				// Every row is visited. The row whose key equals bssid gets the new status, and
				// every other row gets its summary and signal icon refreshed from the scan list.
				int count = screen.getPreferenceCount();
				for(int i=0;i<count;++i) {
					Preference preference = screen.getPreference(i);
					if(preference == null) continue;
					String key = preference.getKey();
					if(key == null) continue;
					if(key.equals(bssid)) {
						// Wifi Scan에서 해당 Preference의 BSSID 정보를 찾는다.
						ScanResult wifi_result = findWifiScanOfBSSID(bssid);
						// The row exists but is not in the current scan list, so it is left
						// untouched and the loop stops.
						if(wifi_result == null) {
							removeDialogAll();
							break;
						}
						if(msg.equals("Connected") == true) {
		    		        preference.setSummary(wifi_result.BSSID + ", " + msg );
	    					// Signal strength in dBm is folded into buckets by integer division.
	    					// For example, -40 gives 1 (the strongest icon), -60 gives 2, -80
	    					// gives 3 and -100 gives 4. Values above -25 give 0 and values at or
	    					// below -125 give 5 or more; both fall to the default icon.
	    					int level = wifi_result.level * -1 / 25;
	    					switch(level){
	    					case 1:
	    						preference.setIcon(R.drawable.ic_wifi_on);
	    						break;
	    					case 2:
	    						preference.setIcon(R.drawable.ic_wifi_on_3);
	    						break;
	    					case 3:
	    						preference.setIcon(R.drawable.ic_wifi_on_2);
	    						break;
	    					case 4:
	    						preference.setIcon(R.drawable.ic_wifi_on_1);
	    						break;
	    					default :
	    						preference.setIcon(R.drawable.ic_wifi_on);
	    						break;
	    					}
	    					// Once the connection is reported as Wi-Fi, the connecting dialog 706
	    					// is replaced by 710 while getInfoOfWiFi waits for the local IP on
	    					// this thread, then 711 is requested.
	    					if(isWiFi() == true){
	    						hideDialog(706);
	    						showDialog(710);
	    						getInfoOfWiFi();
								hideDialog(710);
								showDialog(711);
							}
	    					change_wifi = false;
						} else {
			    			// After a successful Forget, the summary written by the Forget handler
			    			// is kept.
			    			if(forget == false) {
				    			preference.setSummary(wifi_result.BSSID + ", " + msg );
			    			}
	    		        	// A "Disconnected" status also ends the connecting dialog, so a failed
	    		        	// attempt does not leave dialog 706 on screen.
	    		        	if(msg.equals("Disconnected") == true) {
	    		        		hideDialog(706);
	    					}
	    					int level = wifi_result.level * -1 / 25;
	    					switch(level){
	    					case 1:
	    						preference.setIcon(R.drawable.ic_wifi_off_4);
	    						break;
	    					case 2:
	    						preference.setIcon(R.drawable.ic_wifi_off_3);
	    						break;
	    					case 3:
	    						preference.setIcon(R.drawable.ic_wifi_off_2);
	    						break;
	    					case 4:
	    						preference.setIcon(R.drawable.ic_wifi_off_1);
	    						break;
	    					default :
	    						preference.setIcon(R.drawable.ic_wifi_off_4);
	    						break;
	    					}
						}
					} else {
						// Wifi Scan에서 해당 Preference의 BSSID 정보를 찾는다.
						ScanResult wifi_result = findWifiScanOfBSSID(key);
						if(wifi_result != null) {
				        	String summary = summaryWifi(wifi_result);
				        	preference.setSummary(key + ", " + summary );
	    					int level = wifi_result.level * -1 / 25;
	    					switch(level){
	    					case 1:
	    						preference.setIcon(R.drawable.ic_wifi_off_4);
	    						break;
	    					case 2:
	    						preference.setIcon(R.drawable.ic_wifi_off_3);
	    						break;
	    					case 3:
	    						preference.setIcon(R.drawable.ic_wifi_off_2);
	    						break;
	    					case 4:
	    						preference.setIcon(R.drawable.ic_wifi_off_1);
	    						break;
	    					default :
	    						preference.setIcon(R.drawable.ic_wifi_off_4);
	    						break;
	    					}
						}
					}
				}
			}
		}
		@Override
		public void	fail(HashMap<String, String> result) {
		}
		});
		// Listens for the same network-state and supplicant actions as monitorWifis.
		recv_filter = new IntentFilter();
		recv_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		recv_filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		recv_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(recv_wifi, recv_filter);
    }

    /**
     * Activity.dismissDialog throws for an id that has never been shown, so each case first checks
     * that the matching progress dialog exists and is showing. Ids without a case here are
     * ignored.
     */
    public void hideDialog(int dialog_info){
		switch(dialog_info){
		case 706:
			if(mWifiDlg != null && mWifiDlg.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		case 709:
			if(mScanning != null && mScanning.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		case 710:
			if(mNetDlg != null && mNetDlg.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		case 711:
			if(mSignDlg != null && mSignDlg.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		case 712:
			if(mInfoDlg != null && mInfoDlg.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		case 714:
			if(mGetting != null && mGetting.isShowing()) {
				this.dismissDialog(dialog_info);
			}
			break;
		}
    }

	public void loadPreference() {
		PreferenceScreen screen = getPreferenceScreen();
		if(screen == null) return;
		// All rows are removed before rebuilding, so rows for APs missing from the latest scan
		// disappear.
		screen.removeAll();

		if(clsWifiScanUtil.wifi_scan == null) return;
		// Network에서 현재 연결된 AP 정보를 가져온다.
		String net_bssid = clsNetworkUtil.getConnectivityBSSIDString(this);

		// Wifi Scan하여 찾은 Wifi List를 Preference로 추가한다.
		int count = clsWifiScanUtil.wifi_scan.size();
		for(int i=0;i<count;++i) {
			ScanResult scan = clsWifiScanUtil.wifi_scan.get(i);
			// ssid_check 가 이름에 들어 있는 Wifi 만 화면에 나오도록 한다.
			if(scan.SSID.contains(ssid_check) == false) {
				continue;
			}
			boolean state = false;
			String net_bssid_s = "\"" + scan.BSSID + "\"";
			// The connectivity service may report the BSSID with or without surrounding double
			// quotes, so both forms are compared. The matching entry is marked as connected and
			// kept in mWifiNow.
			if(scan.BSSID.equals(net_bssid) == true || net_bssid_s.equals(net_bssid) == true) {
				state = true;
				// 현재 연결된 AP는 지정한다.
				mWifiNow = scan;
			}
			if(findPreference(screen, scan.BSSID) == false){
				addPreference(screen, scan, state);
			}
		}
	}
	/**
	 * Reads the "ux" object from the shared clsHttpUtil.http_info JSON text. A JSONException
	 * leaves the flags with whatever values were set before it was thrown.
	 */
	@SuppressLint("NewApi")
	public void initUX(){
		if(clsHttpUtil.http_info != null) {
			if(clsHttpUtil.http_info.contains("ux")) {
				try {
					JSONObject root = new JSONObject(clsHttpUtil.http_info);
					JSONObject ux = root.getJSONObject("ux");
					// The presence check runs on the whole JSON text, not only on the "ux" object.
					// If "live" appears, ux.live.enabled then replaces the flag, and the same
					// applies to playback.
					enable_live = clsHttpUtil.http_info.contains("live") ? 1 : 0;
					if(enable_live == 1) {
						JSONObject data = ux.getJSONObject("live");
						enable_live = data.getInt("enabled");
					}
					enable_playback = clsHttpUtil.http_info.contains("playback") ? 1 : 0;
					if(enable_playback == 1){
						JSONObject data = ux.getJSONObject("playback");
						enable_playback = data.getInt("enabled");
					}
					// Asks the framework to rebuild the options menu now that the flags may have
					// changed.
					invalidateOptionsMenu();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onClick(View x) {
	}
	/**********************************************************************************
	 * Preference에 추가하기
	 **********************************************************************************/
    public boolean findPreference(PreferenceScreen screen, String key){
    	// Compares the row's summary text, not its key, and requires exact equality. Rows with no
    	// summary are skipped.
    	for(int i=0;i<screen.getPreferenceCount();++i) {
    		Preference pref = screen.getPreference(i);
    		if(pref == null) continue;
    		CharSequence summary = pref.getSummary();
    		if(summary == null) continue;
    		String f = summary.toString();
    		if(f.equals(key) == true) {
    			return true;
    		}
    	}
    	return false;
    }
    @SuppressLint("NewApi")
	public boolean	addPreference(PreferenceScreen screen, ScanResult scan, boolean connected) {
        Preference preference = new Preference(this);
        preference.setKey(scan.BSSID);
        preference.setTitle(scan.SSID);
        preference.setPersistent(true);
        // Summary
        String summary = summaryWifi(scan);
        if(connected) {
        	summary = "Connected";
        }
        preference.setSummary(scan.BSSID + ", " + summary );
        // Wifi - Level
        int level = scan.level * -1 / 25;
        if(connected) {
            preference.setIcon(R.drawable.ic_wifi_on);
        } else {
            preference.setIcon(R.drawable.ic_wifi_off_4);
        }
        // AP Click Event
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Chooses the dialog from the saved configuration: none leads to the password dialog
            // 718, CURRENT (the active network) to disconnect dialog 717, and any other status to
            // dialog 701. It returns false only when the key has no entry in the scan list.
            public boolean onPreferenceClick(Preference preference) {
            	String key = preference.getKey();
            	if(key != null) {
            		// Wifi Scan에서 해당 Preference의 BSSID 정보를 찾는다.
                	sel_wifi = findWifiScanOfBSSID(key);
                	if(sel_wifi != null) {
                		// 선택된 SSID를 Network ID를 가지고 있는지 검사한다.
                		WifiConfiguration wifi_config = clsNetworkUtil.getConnectivityConfiguredNetworks(Wifi2Activity.this, sel_wifi.SSID);
                		if(wifi_config == null) {
                    		showDialog(718);
                		} else if(wifi_config.status == WifiConfiguration.Status.CURRENT){
    						showDialog(717);
                		} else {
                    		showDialog(701);
                		}
                		return true;
                	}
            	}
            	return false;
            }
        });
        screen.addPreference(preference);
        return true;
    }

	/**********************************************************************************
	 * 이미 접속한 적이 있는 무선랜 리스트
	 **********************************************************************************/
	public void loadSavedWifis() {
		mSavedWifi = new clsJson();
		File dir = clsFile.makeDirectory(clsFile.PATH_CONFIG);
		mWificfgFile = clsFile.makeFile(dir, clsFile.PATH_CONFIG + clsFile.FILE_WIFI);
		if(clsFile.isFile(mWificfgFile) == true) {
			String msg = clsFile.readFile(mWificfgFile);
			if(msg != null) {
				mSavedWifi.stringToObjects(msg);
			}
		}
	}
	/**********************************************************************************
	 * Wifi Scan 결과에서 AP와 Security 정보를 읽어 온다.
	 **********************************************************************************/
	public String summaryWifi(ScanResult scan) {
		boolean wpa = false;
		boolean wpa2 = false;
		String summary = "";
		WifiConfiguration wifi_config = clsNetworkUtil.getConnectivityConfiguredNetworks(this, scan.SSID);
		if(wifi_config != null) {
			summary = "Saved, secured with ";
		} else {
			summary = "Secured with ";
		}
		if(scan.capabilities.contains("WPA-PSK") == true) {
			summary += "WPA";
			wpa = true;
		}
		// The slash is added only when both WPA and WPA2 are present, so a WPA2-only AP reads
		// "Secured with WPA2".
		if(wpa == true && scan.capabilities.contains("WPA2-PSK") == true) summary += "/";
		if(scan.capabilities.contains("WPA2-PSK") == true) {
			summary += "WPA2";
			wpa2 = true;
		}
		if(scan.SSID.contains("Home") == true &&
		   scan.capabilities.contains("WPS") == true && (wpa || wpa2)) {
			summary += " (WPS available)";
		}
		return summary;
	}
	/**********************************************************************************
	 * Wifi Scan에서 BSSID 정보를 찾는다.
	 **********************************************************************************/
	public ScanResult findWifiScanOfBSSID(String bssid) {
		int count = clsWifiScanUtil.wifi_scan.size();
		for(int i=0;i<count;++i) {
			ScanResult scan = clsWifiScanUtil.wifi_scan.get(i);
			String net_bssid_s = "\"" + scan.BSSID + "\"";
			if(scan.BSSID.equals(bssid) == true || net_bssid_s.equals(bssid) == true) {
				return scan;
			}
		}
		return null;
	}
	/**********************************************************************************
	 * Network에서 SSID정보 가져오기
	 **********************************************************************************/
	public String getWiFiSSID(Context context) {
		WifiManager oManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo oWifiInfo = oManager.getConnectionInfo();
		return oWifiInfo.getSSID();
	}
	/**********************************************************************************
	 * WiFi의 기본 정보를 가져온다.
	 **********************************************************************************/
	public boolean forget = false;
	/**
	 * Blocks the calling thread, polling every 300 ms until clsNetworkUtil.net_local_ip becomes
	 * non-null. After 11 waits (about 3.3 s), or on interruption, it sets the broadcast value,
	 * local IP and local port to their defaults.
	 */
	public void getInfoOfWiFi() {
		boolean flag = true;
		int count = 0;
		while(clsNetworkUtil.net_local_ip == null) {
			if(count > max_count){
				flag = false;
				Log.d(TAG_WIFI, "getInfoOfWiFi : the net_local_ip have no value.(max_count)");
				break;
			}
			try {
				Thread.sleep(300);
				count++;
			} catch (InterruptedException e) {
				e.printStackTrace();
				flag = false;
				Log.d(TAG_WIFI, "getInfoOfWiFi : "+ e.toString());
				break;
			}
		}
		if(flag == false){
			clsNetworkUtil.net_broadcast = 0;
			clsNetworkUtil.net_local_ip = clsNetworkUtil.DEFAULT_LOCAL_IP;
			clsNetworkUtil.net_loacl_port = clsNetworkUtil.DEFAULT_LOCAL_PORT;
		}
	}

	/**
	 * Hides each progress dialog that is currently showing; cached instances are kept, so a later
	 * showDialog reuses them.
	 */
	public void hideDialogAll(){
		hideDialog(709);
		hideDialog(706);
		hideDialog(710);
		hideDialog(711);
		hideDialog(712);
		hideDialog(714);
	}
	/**
	 * Discards the cached progress dialogs so the next showDialog for any of these ids builds a
	 * new one. Dialogs 701, 717 and 718 are not touched.
	 */
	public void removeDialogAll(){
		removeDialog(709);
		removeDialog(706);
		removeDialog(710);
		removeDialog(711);
		removeDialog(712);
		removeDialog(714);
	}
	/**
	 * True only when clsNetworkUtil reports Wi-Fi as the active connection type.
	 */
	public boolean isWiFi(){
		int type = clsNetworkUtil.getConnectivityStatus(this);
		return type == clsNetworkUtil.TYPE_WIFI;
	}
}
