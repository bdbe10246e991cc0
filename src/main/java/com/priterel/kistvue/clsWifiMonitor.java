/*
 * Turns Wi-Fi broadcasts into short status texts and hands them to the hosting activity. onReceive
 * records the sender's BSSID in clsWifiMonitorUtil and reports an authentication failure at once.
 * Otherwise it maps a supplicant-state or network-state change to a message through the two lookup
 * methods. Each result is stored in the static fields of clsWifiMonitorUtil and passed to
 * WifiActivity.onMessage under ACT_WIFI_MONITOR, so readers of those fields see the last reported
 * state.
 */
package com.priterel.kistvue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * The context given to the constructor must be a WifiActivity, because every report casts it to
 * that type before calling onMessage.
 */
public class clsWifiMonitor extends BroadcastReceiver{
  // members	
  public String TAG_WIFI_MONITOR = "WIFI_MONITOR";
  
  // objects
  public Context mContext = null;

	/*
	 * class constructor
	 */
	public clsWifiMonitor(Context context) {
		mContext = context;		
	}

	/*
	 * wifi receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;

		// check BSSID
    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
    // This runs on every broadcast that has an action, so the shared BSSID always reflects the
    // latest intent; a missing or all-zero value sets it to null.
    if (bssid != null && !bssid.equals("00:00:00:00:00:00"))
      clsWifiMonitorUtil.wifi_bssid = bssid;
    else
      clsWifiMonitorUtil.wifi_bssid = null;

    // supplicant error
    boolean has_error = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR);
    // The authentication check comes before the BSSID test below, so this failure is reported even
    // when the intent carries no usable BSSID, and it ends handling of the intent.
    if (has_error) {
      int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
      if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
      	clsWifiMonitorUtil.wifi_error = WifiManager.ERROR_AUTHENTICATING;
      	clsWifiMonitorUtil.wifi_msg = "Authentication problem";
        ((WifiActivity)mContext).onMessage(clsWifiMonitorUtil.ACT_WIFI_MONITOR, clsWifiMonitorUtil.wifi_msg);
        Log.d(TAG_WIFI_MONITOR, clsWifiMonitorUtil.wifi_bssid+", "+"ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return;
      }
    }
    
		// action check
    if (bssid == null) return;
    // The earlier return tests the local bssid, so an all-zero BSSID still reaches these lookups
    // while the shared field holds null.
    if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
    	// Example: a COMPLETED state yields "Connected", which is stored in wifi_msg and sent to
    	// the activity with code 900; a state with no text leaves wifi_msg unchanged and falls
    	// through to the network-state check.
    	String msg = getSupplicantStateChangedAction(intent);
    	if (msg != null) {
    		clsWifiMonitorUtil.wifi_msg = msg;
        ((WifiActivity)mContext).onMessage(clsWifiMonitorUtil.ACT_WIFI_MONITOR, clsWifiMonitorUtil.wifi_msg);
    		Log.d(TAG_WIFI_MONITOR, "S, "+clsWifiMonitorUtil.wifi_bssid+", "+clsWifiMonitorUtil.wifi_msg);
    		return;
    	}
    }
    if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
    	String msg = getNetworkStateChangeAction(intent);
    	if (msg != null) {
    		clsWifiMonitorUtil.wifi_msg = msg;
        ((WifiActivity)mContext).onMessage(clsWifiMonitorUtil.ACT_WIFI_MONITOR, clsWifiMonitorUtil.wifi_msg);
    		Log.d(TAG_WIFI_MONITOR, clsWifiMonitorUtil.wifi_bssid+", "+clsWifiMonitorUtil.wifi_msg);
    	}
    }

	}

	/**
	 * Returns null when the intent has no new-state extra or the state has no listed text, and the
	 * caller then reports nothing.
	 */
	public String getSupplicantStateChangedAction(Intent intent) {
		String msg = null;
		
		SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		if (state == null) return msg;
		
		switch (state) {
		case ASSOCIATED: msg = "Associated."; break;
		case ASSOCIATING: msg = "Associating..."; break;
		case AUTHENTICATING: msg = "Authenticating..."; break;
		case COMPLETED: msg = "Connected"; break;
		case DISCONNECTED: msg = "Disconnected"; break;
		case DORMANT: msg = "Dormant..."; break;
		case FOUR_WAY_HANDSHAKE: msg = "Four way Handshake"; break;
		case GROUP_HANDSHAKE: msg = "Group Handshake"; break;
		case INACTIVE: msg = "Inactive..."; break;
		case INTERFACE_DISABLED: msg = "Interface disabled"; break;
		case INVALID: msg = "Invalid..."; break;
		case SCANNING: msg = "Scanning..."; break;
		case UNINITIALIZED: msg = "Uninitialized..."; break;
		default: break;
		}
		
		return msg;
	}

	/**
	 * Maps the detailed state from the network-info extra; a missing extra or a state outside the
	 * listed ones gives null.
	 */
	public String getNetworkStateChangeAction(Intent intent) {
		String msg = null;
		
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (info == null) return msg;
		
		switch (info.getDetailedState()) {
		case AUTHENTICATING: msg = "Authenticating..."; break;
		case CAPTIVE_PORTAL_CHECK: msg = "Captive Portal check..."; break;
		case CONNECTED: msg = "Connected"; break;
		case CONNECTING: msg = "Connecting..."; break;
		case DISCONNECTED: msg = "Disconnected"; break;
		case DISCONNECTING: msg = "Disconnecting..."; break;
		case FAILED: msg = "Failed"; break;
		case IDLE: msg = "Idle"; break;
		case OBTAINING_IPADDR: msg = "Obtaining IP Address..."; break;
		case SCANNING: msg = "Scanning..."; break;
		case SUSPENDED: msg = "Suspended"; break;
		case VERIFYING_POOR_LINK: msg = "Verifying Poor link..."; break;
		default: break;
		}

		return msg;
	}

}
