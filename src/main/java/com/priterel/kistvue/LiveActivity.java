/*
 * Shows the dashcam's live video by loading a preview page from a fixed address into a WebView
 * with JavaScript on and in-page link navigation blocked. The action bar menu closes the screen,
 * moves to WifiActivity, or goes to PlaybackActivity through doPlayback. front_cam, rear_cam and
 * doPlayback first ask ConnectivityManager whether Wi-Fi is connected; front_cam and rear_cam also
 * compare the SSID with ssid_check before swapping the preview page. When a check fails they show
 * a toast, start WifiActivity and finish this screen.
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
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LiveActivity extends Activity {
	private final int MSG_TEL = 1;
	private final int MSG_SMS = 2;
	private final int MSG_CLOSE = 9;

	/**
	 * Base address for every page; each preview page path is appended to it.
	 */
	private final String strUrlMain =  "http://192.168.2.1";

	/**
	 * Set by the static initializer: it holds whatever MainActivity.ssid_check referred to when
	 * this class was loaded, and does not follow later changes to that field.
	 */
	public static String ssid_check = MainActivity.ssid_check;	//블랙박스 Wifi ssid 비교용 값

	public static LiveActivity Activity_live;
	public static Context context_main;

	WebView live_webview;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		getActionBar().setTitle(R.string.live);
		getActionBar().setIcon(R.drawable.ic_action_live);

		// Both fields are static: the current-screen marker in MainActivity is set to 2, and this
		// instance becomes reachable as Activity_live.
		MainActivity.mCurentActivity = 2;
		Activity_live = this;

		live_webview = (WebView) findViewById(R.id.webView_live);
		
		live_webview.setVerticalScrollbarOverlay(true);	//스크롤바를 내용 위에 겹쳐 표시한다
		live_webview.getSettings().setJavaScriptEnabled(true);	//자바스크립트 사용 가능하게 한다는 의미이다
		// The combined preview page loads first; front_cam and rear_cam later replace it with a
		// single-camera page on the same host.
		live_webview.loadUrl(strUrlMain + "/h264_preview.html");
		live_webview.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	return true;			//페이지 안의 링크 이동을 막는다
	        }
	    });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live, menu);	//라이브 화면의 액션 바 메뉴를 설정한다
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iID = item.getItemId();
		switch (iID) {
			case R.id.menu_home: {
				finish();

				break;
			}
			case R.id.menu_wifi: {
				doWifi();

				break;
			}
			case R.id.menu_playback: {
				doPlayback();
				break;
			}
			default:
				break;
		}

		return true;
	}

	public void doWifi() {
		Intent intent = new Intent(this, WifiActivity.class);
		startActivity(intent);

		finish();
	}

	public void front_cam() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	//와이파이 연결이 되어 있는지 확인하고
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// When Wi-Fi is down the SSID is not read at all, and the screen goes straight to
		// WifiActivity.
		if (wifi.isConnected()) {
			String ssid = getWiFiSSID(context_main);
			// getSSID usually wraps the name in double quotes, so both offset 0 and offset 1 are
			// compared. For example, "\"ABCD-1\"" gives "\"ABC" and "ABCD". An SSID shorter than
			// five characters is not the dashcam's.
			String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
			String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";

			// A match in either window counts, so the same network name passes whether getSSID
			// returns it quoted or unquoted.
			if (ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check)) {	//와이파이 ssid가 블랙 박스인지 확인하고
				live_webview.loadUrl(strUrlMain + "/preview_front.html");
			}
			else {
				Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, WifiActivity.class);
				startActivity(intent);
				finish();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, WifiActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void rear_cam() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	//전면 카메라 화면 보여주는 front_cam과 동일
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi.isConnected()) {
			String ssid = getWiFiSSID(context_main);
			// Same check as front_cam: an SSID under five characters gives empty windows, and only
			// the page loaded on success differs.
			String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
			String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";

			if (ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check)) {
				live_webview.loadUrl(strUrlMain + "/preview_back.html");
			}
			else {
				Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, WifiActivity.class);
				startActivity(intent);
				finish();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, WifiActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void doPlayback() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	//와이파이 연결이 되어 있으면 PlaybackActivity로, 아니면 WifiActivity로 넘어감
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi.isConnected()) {
			String ssid = getWiFiSSID(context_main);
			String ssid_temp = ssid.length() >= 5 ? ssid.substring(0, 4) : "";
			String ssid_temp2 = ssid.length() >= 5 ? ssid.substring(1, 5) : "";

			if (ssid_temp.equals(ssid_check) || ssid_temp2.equals(ssid_check)) {
				Intent intent = new Intent(this, PlaybackActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				Intent intent = new Intent(this, PlaybackActivity.class);
				startActivity(intent);
				finish();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "블랙박스의 연결이 해제 되었습니다.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, WifiActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public String getWiFiSSID(Context a_oContext) {	//와이파이 ssid를 가져오는 것

		WifiManager oManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The connection info is read again on each call, so every check sees the network joined
		// at that moment.
		WifiInfo oWifiInfo = oManager.getConnectionInfo();
		return oWifiInfo.getSSID();
	}

}
