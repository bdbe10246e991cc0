/*
 * Sets clsHttpUtil.send_alive to true when the screen turns on and to false when it turns off; any
 * other broadcast leaves the flag unchanged.
 */
package com.priterel.kistvue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class receiverScreen extends BroadcastReceiver {
  // members
	public String TAG_SERVICE = "TAG_SERVICE";

	/*
	 * screen logic
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	  // The two checks are independent, and at most one matches because an intent carries a single
	  // action.
	  if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
	    clsHttpUtil.send_alive = true;
	    Log.d(TAG_SERVICE, "send_alive : " + clsHttpUtil.send_alive);
         }
	  if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
	    clsHttpUtil.send_alive = false;
	    Log.d(TAG_SERVICE, "send_alive : " + clsHttpUtil.send_alive);
         }
	}

}
