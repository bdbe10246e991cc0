/*
 * Reports Wi-Fi connection progress to a callback as a map of bssid and msg, plus error for an
 * authentication failure. onReceive turns a missing or all-zero BSSID into an empty string and
 * reports an authentication failure at once. Otherwise it turns a supplicant-state or
 * network-state change into a message through the two lookup methods. All state lives in this
 * instance, and the only thing carried between broadcasts is the reused params map.
 */
package com.priterel.kistvue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import java.util.HashMap;

public class receiverWifiStatus extends BroadcastReceiver{
  // members	
  public String TAG_RECV_WIFI_STATUS = "RECV_WIFI_STATUS";
  
  // objects
  public Context context = null;
  /**
   * Receives every report, and the same map object is passed each time, so a callback that keeps
   * the reference sees later updates.
   */
  public Callback callback = null;
  /**
   * One map is created lazily and reused on every broadcast. A state message drops the "error"
   * an earlier authentication failure left.
   */
  public HashMap<String, String> params = null;

	/*
	 * class constructor
	 */
	public receiverWifiStatus(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
		params = null;
	}

	/*
	 * wifi status receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	  // check receiving data
		String action = intent.getAction();
		if (action == null) return;

		// check BSSID
    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
    // An empty string replaces a missing or all-zero BSSID, so the later equals checks need no
    // null test.
    if (bssid == null || bssid.equals("00:00:00:00:00:00"))
      bssid = "";

    // check supplicant error
    boolean has_error = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR);
    // This is checked before the BSSID filter, so an authentication failure is reported even with
    // an empty bssid, and error holds the numeric code as text.
    if (has_error) {
      int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
      if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
        if (params == null) params = new HashMap<String, String>();
        params.put("bssid", bssid);        
        params.put("error", Integer.toString(supl_error));
        params.put("msg", "Authentication problem");
        callback.success(params);
        return;
      }
    }
    
		// action check
    if (bssid.equals("")) return;

    // Example: a COMPLETED supplicant state with a valid BSSID sends that bssid, msg "Connected"
    // and no error key; a state without text falls through to the network-state check.
    if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
    	String msg = getSupplicantStateChangedAction(intent);
    	if (msg != null) {
    	  if (params == null) params = new HashMap<String, String>();
    	  params.put("bssid", bssid);
    	  params.remove("error");
        params.put("msg", msg);
        callback.success(params);        
    	  return;
    	}
    }
    
    // Reached for network-state broadcasts; a detailed state without text sends nothing.
    if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
    	String msg = getNetworkStateChangeAction(intent);
    	if (msg != null) {
        if (params == null) params = new HashMap<String, String>();
        params.put("bssid", bssid);
        params.remove("error");
        params.put("msg", msg);
        callback.success(params);        
    	}
    }

	}

	/**
	 * Null means there is no new-state extra or the state has no listed text, and the caller then
	 * sends nothing for this action.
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
	 * Reads the detailed state from the network-info extra; a missing extra or an unlisted state
	 * gives null.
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
