/*
 * Shows the dashcam's setup page from a fixed device address in a WebView that blocks all
 * navigation away from it, and offers a menu to open the settings screen or close this one. Before
 * opening settings, doSetting checks that WiFi is connected and that the SSID matches ssid_check
 * on four characters, taken either from the first character or from the second to allow for
 * quotes. If the check fails, it shows a toast and stays. getWiFiSSID supplies the SSID from the
 * system WifiManager.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class SDformatActivity extends Activity 
{
	private final String strUrlMain = "http://192.168.2.1";
	WebView sdformat_webview;
	public static SDformatActivity Activity_sd_format;
	public static Context context_main;
	/**
	 * Copied once from MainActivity.ssid_check when this class is initialised; only a
	 * four-character value can match.
	 */
	public static String ssid_check = MainActivity.ssid_check;

	@SuppressLint("NewApi")
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sdformat);
		
		getActionBar().setTitle("SD FORMAT");
		getActionBar().setIcon(R.drawable.ic_action_network_wifi);

		Activity_sd_format = this;
		
		sdformat_webview = (WebView)findViewById(R.id.webView_sd_format);
		sdformat_webview.setVerticalScrollbarOverlay(true);
        sdformat_webview.getSettings().setJavaScriptEnabled(true);
		sdformat_webview.loadUrl(strUrlMain + "/setup_cfg.html");
		
	    sdformat_webview.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Returning true without loading anything means links on the setup page never
				// navigate; the WebView stays on the page loaded in onCreate.
				return true;
					
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.wifi_setting, menu);
		// Returns the base class's result after inflating the wifi_setting menu.
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int iID = item.getItemId();
		switch (iID) 
		{
			case R.id.menu_setting:
				doSetting();
		        break;
			case R.id.menu_home:
		        finish();
		        break;
		}
		
		// Returns true for every item, matched or not.
		return true;
	}
	
	public void doSetting()
	{
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected())
        {	
        	String ssid  = getWiFiSSID(context_main);
        	// the SSID may be wrapped in quotes, so both offsets are compared
    	    String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
    	    String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";
    	
    	    if(ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check))
    	    {
    	    	Intent intent = new Intent (this, SettingActivity.class);
    	    	startActivity(intent);
    	    	// finish() after startActivity keeps this screen off the back stack beneath the
    	    	// settings screen.
    	    	finish();
    	     	
    	    }
    	    else
    	    {	
    	    	// On a failed check the screen stays open and only the toast appears.
    	    	Toast.makeText(getApplicationContext(), "블랙박스에 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
    	    	
    	    }
        }
        else
        {
     	   Toast.makeText(getApplicationContext(), "블랙박스에 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
            
        } 
	}
	
	/**
	 * Reads the SSID through this activity's own WifiManager; the context argument plays no part
	 * in the result.
	 */
	public String getWiFiSSID(Context a_oContext)
	{
	        WifiManager oManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        WifiInfo oWifiInfo = oManager.getConnectionInfo ();  
	        return oWifiInfo.getSSID();
	}
}
