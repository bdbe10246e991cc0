/*
 * Static state that the Wi-Fi monitor writes and other code reads: the last BSSID, error and
 * message.
 */
package com.priterel.kistvue;

public class clsWifiMonitorUtil {
	public static int ACT_WIFI_MONITOR = 900;
	
	// msg variables
	public static int wifi_error = -1;
	public static String wifi_bssid = null;
	public static String wifi_msg = null;
}
