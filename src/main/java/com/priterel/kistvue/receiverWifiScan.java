/*
 * Runs a Wi-Fi scan and reports through a callback. start asks the manager to scan, and the result
 * broadcast hands the scan list to callback.success. An intent without an action goes to
 * callback.fail with a one-entry map under "data".
 */
package com.priterel.kistvue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.HashMap;

public class receiverWifiScan extends BroadcastReceiver {
  // objects
  public Context context = null;
  public CallbackWifiScan callback = null;

  public WifiManager wifi_mgr = null;

	public receiverWifiScan(Context context, CallbackWifiScan callback) {
		this.context = context;
		this.callback = callback;

		// Wi-Fi is switched on here if it is off; if no manager is returned, wifi_mgr stays null
		// and start throws.
		wifi_mgr = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifi_mgr != null) {
			if (!wifi_mgr.isWifiEnabled())
				wifi_mgr.setWifiEnabled(true);
		}
	}

	/*
	 * wifi receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// check receiving data
		if (action == null) {
		  HashMap<String, String> params = new HashMap<String, String>();
		  params.put("data", "fail to wifi scan");
      callback.fail(params);
      return;
		}
		
		// read wifi scan result
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
      callback.success(wifi_mgr.getScanResults());
		}
	}

	/*
	 * wifi scan
	 */
	public void start() {
    wifi_mgr.startScan();
	}

}
