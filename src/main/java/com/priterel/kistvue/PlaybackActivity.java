/*
 * Shows the dashcam's recorded-video page from a fixed device address in a WebView and routes the
 * page's links. Stream links go to an external player app, and video-file links start a background
 * download with a progress dialog. The options menu and the Back key leave for the home, WiFi or
 * live screens, and each first writes a screen code into MainActivity.mCurentActivity. Refresh and
 * live first confirm that the phone is on the dashcam's WiFi by comparing four SSID characters
 * with ssid_check; otherwise they send the user to the WiFi screen. doDownload, the dialog methods
 * and onMessage share mDownloading and async_download, so only one download runs at a time.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

public class PlaybackActivity extends Activity
{		
	private final String strUrlMain = "http://192.168.2.1";
	WebView play_webview;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static PlaybackActivity Activity_playback;
	public static Context context_main;
	/**
	 * Copied once when this class is initialised, so a later reassignment of
	 * MainActivity.ssid_check does not reach it. Only a four-character value can match the SSID
	 * slices compared against it.
	 */
	public static String ssid_check = MainActivity.ssid_check;
	
	/**
	 * Holds the last URL the page tried to open; doDownload passes it to the download task.
	 */
	public  String get_file_path = null;
	public File mFile;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_playback);
		
		getActionBar().setTitle(R.string.playback);
		getActionBar().setIcon(R.drawable.back_ic_play);
		
		// 3 marks this screen as current; doHome and Back set 0, doWifi sets 1 and doLive sets 2.
		MainActivity.mCurentActivity = 3;
		
		Activity_playback = this;
		
		play_webview = (WebView)findViewById(R.id.webView_play);
		play_webview.setVerticalScrollbarOverlay(false);
		play_webview.getSettings().setJavaScriptEnabled(true);
		play_webview.loadUrl(strUrlMain + "/vod_inf.html");
		play_webview.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{	
				// true tells the WebView not to load the URL itself; false lets the page navigate
				// normally inside the WebView.
				boolean is_handled = true;

				Log.d("shouldOverrideUrlLoading", url);
				get_file_path = url;

				// A match anywhere in the URL counts, and the URL is handed to whichever app
				// answers ACTION_VIEW for it. With no such app, a toast says so.
				if(url.contains("rtsp"))
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "동영상을 재생할 앱이 없습니다.", Toast.LENGTH_SHORT).show();
					}
				}
				else if(url.contains(".avi"))
				{

					doDownload();
				}
				else
					is_handled = false;
				
				return is_handled;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		super.onCreateOptionsMenu(menu);
		menuInflater.inflate(R.menu.playback, menu);
		// Returning true makes the inflated playback menu show.
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int iID = item.getItemId();
		switch (iID) 
		{
			case R.id.menu_wifi:
				doWifi();
		        break;
			case R.id.menu_home:
				doHome();
		        break;
			case R.id.menu_refresh:
				doRefresh();
		        break;
			case R.id.menu_live:
				doLive();
		        break;
		}
		
		// Returns true for every item, including ids not matched above.
		return true;
	}
	
	public void doHome()
	{
		MainActivity.mCurentActivity = 0;
		// Finishes without starting another screen, leaving 0 as the current-screen code.
		finish();
	}
	
	public void doWifi()
	{
		MainActivity.mCurentActivity = 1;
		Intent intent = new Intent (this, WifiActivity.class);
		startActivity(intent);
		// finish() after startActivity keeps this screen off the back stack beneath the WiFi
		// screen.
		finish();
	}
	
	public void doRefresh()
	{
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Three outcomes: on the dashcam's WiFi the page reloads; on another network or with WiFi
        // down, a toast shows and the WiFi screen opens.
        if (wifi.isConnected())
        {
        	    String ssid  = getWiFiSSID(context_main);
        	    // the SSID may be wrapped in quotes, so both offsets are compared. A shorter SSID
        	    // is not the dashcam's.
        	    String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
        	    String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";
        	
        	    // For an SSID reported with quotes as "\"ABCD_01\"", substring(0,4) is "\"ABC" and
        	    // substring(1,5) is "ABCD", so the second test matches an ssid_check of "ABCD".
        	    if(ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check))
        	    {
        	     	play_webview.loadUrl(strUrlMain + "/vod_inf.html");
        	    }
        	    else
        	    {
        	    	Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
				
        	    	Intent intent = new Intent (this, WifiActivity.class);
        	    	startActivity(intent);
        	    	finish();
        	    }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
        	
            Intent intent = new Intent (this, WifiActivity.class);
            startActivity(intent);
            finish();
        } 
		
	}
	
	public void doLive()
	{ 
		// Set before the WiFi check, so it stays 2 even when the check fails and the WiFi screen
		// opens instead.
		MainActivity.mCurentActivity = 2;
		  
		 ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		 NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 
		 if (wifi.isConnected())
		 {
		 	    String ssid  = getWiFiSSID(context_main);
		 	    String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
		 	    String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";
		 	
		 	    if(ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check))
		 	    {
		 	    	Intent intent = new Intent (this, LiveActivity.class);
		 	    	startActivity(intent);
		 	    	finish();
		 	     	
		 	    }
		 	    else
		 	    {
				    Intent intent = new Intent (this, WifiActivity.class);
				    startActivity(intent);
				    finish();
				     
				    // The toast uses the application context, so it still shows after finish().
				    Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
		 	    }
		 }
		 else
		 {
		     Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
		 	
		     Intent intent = new Intent (this, WifiActivity.class);
		     startActivity(intent);
		     finish();
		 }  
	}
	
	public void doPlay()
	{
		// Loads the device's track-choice page into the same WebView.
		play_webview.loadUrl(strUrlMain + "/vod_choicetrack.html");
	}
	
	@SuppressLint("NewApi")
	public void doDownload()
	{	
		// The first showDialog(705) builds the dialog through onCreateDialog; later calls reuse it
		// until hideDialog removes it.
		showDialog(705);

		// A download still running from an earlier link is cancelled before the new one starts.
		deleteAsyncVideoDown();
		
        // From Honeycomb on, execute() runs tasks one after another on a single thread, so the
        // thread pool lets this download run beside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        	async_download = new clsVideoDownload(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, get_file_path);
        else
        	async_download = new clsVideoDownload(this).execute(get_file_path);
		
	}

	
	public ProgressDialog mDownloading = null;
	public AsyncTask<String, String, String> async_download = null;
	
	public void deleteAsyncVideoDown()
	{
		// Only a RUNNING task is cancelled; a pending or finished one is left alone. cancel(true)
		// also interrupts the task's thread.
		if(async_download != null && async_download.getStatus().equals(AsyncTask.Status.RUNNING))
    	{
			async_download.cancel(true);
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
	
	  /**
	   * An a_iValue of 100 closes the dialog; below that, a hidden dialog is shown again. Both
	   * values are drawn against the maximum of 100 set in onCreateDialog, so 40 and 70 fill 40
	   * and 70 percent of the two bars.
	   */
	  public void updateDialog(int a_iValue, int a_iTotal)
	  {
	    	if(a_iValue == 100)
	    		hideDialog(705);
	    	else if (mDownloading != null && mDownloading.isShowing() == false)
	    		showDialog(705);

	    	mDownloading.setProgress(a_iValue);
	    	mDownloading.setSecondaryProgress(a_iTotal);
	  }
	  
	  public void hideDlg()
	  {
	    	// Closes the dialog only when the download task's static flags say it completed and
	    	// its post-execute step has not run.
	    	if(clsVideoDownload.download_completed == true && clsVideoDownload.do_post_execute == false)
	    		hideDialog(705 );	  
	  }
	
	  public void hideDialog(int a_ID)
	  {
	    	switch(a_ID)
	    	{
		    	case 705:
		    		// removeDialog drops the cached dialog, so the next showDialog(705) builds a
		    		// fresh one starting at zero. A dialog that is not showing is left in place.
		    		if(mDownloading != null && mDownloading.isShowing() == true)
		    			removeDialog(a_ID);
		    		break;
	    	}
	  }
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id) 
		{
			case 705:
			{
				mDownloading = new ProgressDialog(this);
				mDownloading.setTitle("Video Download");
				mDownloading.setMessage("파일을 내려받는 중입니다. 잠시만 기다려 주세요.");
				mDownloading.setProgress(0);
				mDownloading.setSecondaryProgress(0);
				mDownloading.setMax(100);
				mDownloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
				mDownloading.setIndeterminate(false);
				// Not cancelable, so the dialog stays up until hideDialog removes it.
				mDownloading.setCancelable(false);
				mDownloading.show();
				
				dialog = mDownloading;
			}
			
			break;
		}
		
		// Any id other than 705 yields null.
		return dialog;
	}

	/**
	 * The download's result closes its progress dialog, which a failed download never takes to
	 * 100 percent.
	 */
	public void onMessage(int what, String msg)
	  {
	  	hideDialog(705);
	  }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false marks every key, Back included, as not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				MainActivity.mCurentActivity = 0;
				finish();
			}
		return false; 
	}
	
}
