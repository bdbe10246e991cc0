/*
 * Receives scan-finished broadcasts, stores the result list and a done flag in clsWifiScanUtil,
 * and notifies the WifiActivity context with ACT_WIFI_SCAN and no payload; startWifiScan requests
 * the scan that leads there.
 */
package com.priterel.kistvue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class clsWifiScan extends BroadcastReceiver {
  // objects
  private Context mContext = null;
  public WifiManager mWifimgr = null;

	/*
	 * class constructor
	 */
	public clsWifiScan(Context context) {
		mContext = context;
		// Wi-Fi is switched on at construction if it is off; if no manager is returned, mWifimgr
		// stays null and startWifiScan or a result broadcast would throw.
		mWifimgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (mWifimgr != null) {
			if (!mWifimgr.isWifiEnabled())
				mWifimgr.setWifiEnabled(true);
		}
	}

	/*
	 * wifi receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;
		
		// read wifi scan result
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
		  clsWifiScanUtil.wifi_scan_done = true;
		  clsWifiScanUtil.wifi_scan = mWifimgr.getScanResults();
		  ((WifiActivity)mContext).onMessage(clsWifiScanUtil.ACT_WIFI_SCAN, null);
		}
	}

	/*
	 * wifi scan
	 */
	public void startWifiScan() {
     mWifimgr.startScan();
	}

}
