/*
 * Holds app-wide state in public static fields that any class can read and write; all start null
 * except app_type "BB", wifi_scan_main false, current_live_fps 0 and live_video_mode "async".
 */
package com.priterel.kistvue;

public class clsData
{
	public static String app_type = "BB";
	
	public static boolean wifi_scan_main = false;
	
	public static String sel_video_date = null;
	public static String sel_video_time = null;
	
	public static String sel_snap_date = null;
	public static String sel_snap_time = null;
	
	public static String sel_video_file = null;
	
	public static String video_flag = null;
	
	public static String current_ssid = null;
	
	public static String er_phone_num1 = null;
	public static String er_phone_num2 = null;
	public static String er_phone_num3 = null;
	
	public static int current_live_fps = 0;
	
	public static String live_video_mode = "async";
}
