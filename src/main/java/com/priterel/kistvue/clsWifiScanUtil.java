/*
 * Holds the results of the last completed scan, written by clsWifiScan; wifi_scan stays null until
 * the first result broadcast arrives.
 */
package com.priterel.kistvue;

import android.net.wifi.ScanResult;

import java.util.List;

public class clsWifiScanUtil {
	// constants
	public static int ACT_WIFI_SCAN = 800;
	
	// variables
  public static boolean wifi_scan_done = false;
	public static List<ScanResult> wifi_scan = null;
}
