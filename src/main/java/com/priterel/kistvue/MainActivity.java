/*
 * Builds the home screen in code as a vertical column of buttons, where button i starts screens[i]
 * through an explicit intent. onCreate also stores this activity in context_main, which MessageBox
 * uses for its toasts, and creates the save folder. It registers receiverScreen for screen-on and
 * screen-off broadcasts, and onDestroy unregisters it.
 */
package com.priterel.kistvue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The app's start: one button per screen it opens. The other screens copy ssid_check when their
 * class loads, and EmergencyActivity stores its numbers through context_main.
 */
public class MainActivity extends Activity {
	public static String ssid_check = "KIST";	// 블랙박스 Wifi SSID 앞 네 글자
	public static int mCurentActivity = 0;
	public static Context context_main;

	public receiverScreen recv_screen = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that MessageBox has a context. The field holds the most recently created
		// MainActivity.
		context_main = this;
		mCurentActivity = 0;
		clsFile.makeDirectory(clsFile.STRSAVEPATH2);

		// words and screens are parallel arrays read with the same index, so they must keep the
		// same length and order. Tests find buttons by these labels.
		final String[] words = {"Wi-Fi", "Live", "Playback", "Download", "Setting", "Wi-Fi page"};
		final Class<?>[] screens = {WifiActivity.class, LiveActivity.class, PlaybackActivity.class,
				DownloadActivity.class, SettingActivity.class, WifiSettingActivity.class};
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < words.length; i++) {
			// Copied into a final local so each anonymous listener keeps the class for its own
			// pass of the loop.
			final Class<?> screen = screens[i];
			Button button = new Button(this);
			button.setText(words[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, screen));
				}
			});
			layout.addView(button);
		}
		setContentView(layout);

		// Kept in a field so that onDestroy can unregister the same receiver instance it
		// registered here.
		recv_screen = new receiverScreen();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(recv_screen, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(recv_screen);
		super.onDestroy();
	}

	/**
	 * Works only after a MainActivity has been created, because it relies on context_main.
	 */
	public static void MessageBox(String msg) {
		Toast.makeText(context_main, msg, Toast.LENGTH_SHORT).show();
	}
}
