/*
 * Shows and edits a device's settings record, a 64-byte file that is fetched from the device and
 * sent back to it through FTPtask while Wi-Fi is connected. Opening the screen or choosing refresh
 * sets mFTPStat to 0 and starts a timer task that downloads the record to local storage, parses it
 * with readFile into the m* fields and posts initSet to fill the value views. Touching a row opens
 * a single-choice dialog that changes one field and its view. Saving packs the fields back in
 * doSave, writes the local copy and runs the same timer task with mFTPStat 1 to upload it. The UI
 * thread and the timer thread share the m* fields and mSaved, and each timer is wrapped by a
 * start, a one-second sleep and a stop.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends Activity {
	/**
	 * Set in onCreate to the running instance so other code can reach it statically.
	 */
	public static SettingActivity Activity_setting;

	public String TAG_SETTING = "TAG_SETTING";
	/**
	 * Remote path the record is read from; uploads go to mUploadSetupPath instead, while both
	 * directions use the same local file, mSaveSetupPath.
	 */
	public static String mDownSetupPath = "/dvr_setup.cfg";
	public static String mUploadSetupPath = "/dvr_setup_app.cfg";
	/**
	 * Built once when the class loads, from the external storage root.
	 */
	public static String mSaveSetupPath = Environment.getExternalStorageDirectory() + "/RiderCam/dvr_setup.cfg";

    /**
     * Shared by all instances; onCreate picks SERIF the first time and setGlobalFont applies it.
     */
    private static Typeface mTypeface = null;
	
	/**
	 * Non-null only between startSetupFileCheck and stopSetupFileCheck, and the null check on
	 * start keeps at most one timer alive.
	 */
	public Timer mTimerFileCheck = null;
	
	/**
	 * Each setting field holds the signed byte read from its offset in the record, and doSave
	 * writes it back at the same offset.
	 */
	public int mVideoQulity = 0;
	public int mSensor = 0;
	public int mAudio = 0;
	public int mMic = 0;
	public int mVoltage = 0;
	/**
	 * Time offset from -12 to 12, which showDialogTime maps to list positions 0 to 24.
	 */
	public int mTime = 0;
	public int mCameraRotate;
	public String mFWversion = null;
	/**
	 * 0 makes the timer task download, 1 makes it upload, and any other value makes it do nothing;
	 * it is written on the UI thread before a timer starts and read on the timer thread.
	 */
	public int mFTPStat = 0;
	/**
	 * Set by the upload task: true once the record reached the device.
	 */
	private volatile boolean mSaved = false;
	public int mAcceler;
	public int mRtc;
	public int mGPStime;
	public int mLcdBright;
	public int mLcdTime;
	public String mReserve;
	public int mReserve2;
	
	/**
	 * The activity itself, used as the context for the dialog builders.
	 */
	private Context mContext;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// The font is picked only once per process and then applied to every TextView under the
		// decor view.
		if( mTypeface == null ) mTypeface = Typeface.SERIF;
		setGlobalFont( getWindow().getDecorView() ); 

		mContext = this;

		mFTPStat = 0;
		
		// Records this screen as the current one in MainActivity's static field.
		MainActivity.mCurentActivity = 5;
		Activity_setting = SettingActivity.this;
		getActionBar().setTitle(R.string.empty);
		getActionBar().setIcon(R.drawable.ic_action_settings);

		// First download pass with mFTPStat 0; the listeners below are attached while the timer
		// waits 500 ms before its run.
		startSetupFileCheck();
		
		final RelativeLayout table1 = (RelativeLayout)findViewById(R.id.relativeLayout1); // 화질
		final RelativeLayout table2 = (RelativeLayout)findViewById(R.id.relativeLayout2); // 센서
		final RelativeLayout table3 = (RelativeLayout)findViewById(R.id.relativeLayout3); // 오디오
		final RelativeLayout table4 = (RelativeLayout)findViewById(R.id.relativeLayout4); // MIC
		final RelativeLayout table5 = (RelativeLayout)findViewById(R.id.relativeLayout5); // 전압
		final RelativeLayout table6 = (RelativeLayout)findViewById(R.id.relativeLayout6); // 시간
		final RelativeLayout table7 = (RelativeLayout)findViewById(R.id.relativeLayout7);
		final RelativeLayout table8 = (RelativeLayout)findViewById(R.id.relativeLayout8); // SD 카드포멧
		final RelativeLayout table9 = (RelativeLayout)findViewById(R.id.relativeLayout9);

		// Rows 1 to 6 share one pattern: on ACTION_DOWN the touched row turns light gray, the
		// other five are cleared and its dialog opens, and the dialog's pick clears the row again.
		// Returning false leaves the event unconsumed.
		table1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					table1.setBackgroundColor(Color.LTGRAY);
					table2.setBackgroundColor(Color.TRANSPARENT);
					table3.setBackgroundColor(Color.TRANSPARENT);
					table4.setBackgroundColor(Color.TRANSPARENT);
					table5.setBackgroundColor(Color.TRANSPARENT);
					table6.setBackgroundColor(Color.TRANSPARENT);
					showDialogVideo();
					break;
				}
				return false;
			}
		});
		
		table2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showDialogSensor();
					table2.setBackgroundColor(Color.LTGRAY);
					table1.setBackgroundColor(Color.TRANSPARENT);
					table3.setBackgroundColor(Color.TRANSPARENT);
					table4.setBackgroundColor(Color.TRANSPARENT);
					table5.setBackgroundColor(Color.TRANSPARENT);
					table6.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return false;
			}
		});
		
		table3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showDialogSound();
					table3.setBackgroundColor(Color.LTGRAY);
					table1.setBackgroundColor(Color.TRANSPARENT);
					table2.setBackgroundColor(Color.TRANSPARENT); // 센서
					table4.setBackgroundColor(Color.TRANSPARENT); // MIC
					table5.setBackgroundColor(Color.TRANSPARENT); // 전압
					table6.setBackgroundColor(Color.TRANSPARENT); // 시간
					break;
				}
				return false;
			}
		});
		
		table4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showDialogMIC();
					table4.setBackgroundColor(Color.LTGRAY);
					table1.setBackgroundColor(Color.TRANSPARENT); // 화질
					table2.setBackgroundColor(Color.TRANSPARENT); // 센서
					table3.setBackgroundColor(Color.TRANSPARENT); // 오디오
					table5.setBackgroundColor(Color.TRANSPARENT); // 전압
					table6.setBackgroundColor(Color.TRANSPARENT); // 시간
					break;
				}
				return false;
			}
		});
		
		table5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showDialogVoltage();
					table5.setBackgroundColor(Color.LTGRAY);
					table1.setBackgroundColor(Color.TRANSPARENT); // 화질
					table2.setBackgroundColor(Color.TRANSPARENT); // 센서
					table3.setBackgroundColor(Color.TRANSPARENT); // 오디오
					table4.setBackgroundColor(Color.TRANSPARENT); // MIC
					table6.setBackgroundColor(Color.TRANSPARENT); // 시간
					break;
				}
				return false;
			}
		});
		
		table6.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showDialogTime();
					table6.setBackgroundColor(Color.LTGRAY);
					table1.setBackgroundColor(Color.TRANSPARENT); // 화질
					table2.setBackgroundColor(Color.TRANSPARENT); // 센서
					table3.setBackgroundColor(Color.TRANSPARENT); // 오디오
					table4.setBackgroundColor(Color.TRANSPARENT); // MIC
					table5.setBackgroundColor(Color.TRANSPARENT); // 전압
					break;
				}
				return false;
			}
		});
		
		// Row 7 takes no action on touch.
		table7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				}
				return false;
			}
		});
		
		// Opens the SD format screen and finishes this one on the first touch.
		table8.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Intent intent = new Intent(SettingActivity.this, SDformatActivity.class);
					startActivity(intent);
					finish();
				}
				return false;
			}
		});
		
		// Opens the device's web page in a browser through an ACTION_VIEW intent.
		table9.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Intent ViewBR = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://192.168.2.1");
					ViewBR.setData(uri);
					startActivity(ViewBR);
					break;
				}
				return false;
			}
		});
		
		// Waits past the timer's 500 ms delay so its first run has started before the stop;
		// Timer.cancel does not interrupt a run already in progress.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		stopSetupFileCheck();
		// Runs a second download pass and then fills the views with initSet.
		doRefresh();
	}

	private void setOnTouchListener(View.OnTouchListener onTouchListener) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		int iID = item.getItemId(); 
		
		switch ( iID ) { 
		// Home, Wi-Fi and emergency all finish this activity; save and refresh keep it open.
		case R.id.menu_home:
			finish();
			break;
		case R.id.menu_save:
			doSave();
			break;
		case R.id.menu_wifi:
			doWifi();
			break;
		case R.id.menu_refresh:
			doRefresh();
			break;
		case R.id.menu_mr_num:
			doEmergency();
			break;
		default:
			break;
		} 
		
		// Every item, handled or not, is reported as consumed.
		return true; 
	}

	public void doWifi() {
		Intent intent = new Intent(this, Wifi2Activity.class);
		startActivity(intent);
		finish();
	}

	public void doRefresh() {
		// Clears mFTPStat so the timer task downloads rather than uploads, even after an earlier
		// save set it to 1.
		mFTPStat = 0;
		startSetupFileCheck();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// initSet runs after the wait, so the views show whatever the timer thread had read by
		// then. If the download has not finished, they show the previous values until the task
		// shows the record it read.
		initSet();
		// Stopping drops the timer so the next start builds a new one.
		stopSetupFileCheck();
	}

	/**
	 * Packs the settings into a 64-byte image at the same offsets readFile uses. mFWversion starts
	 * null, and until a read has set it there is nothing to save. Its bytes must fit in 64, and
	 * any past offset 11 are overwritten by the settings below.
	 */
	public void doSave() {
		if( mFWversion == null ) {
			Toast.makeText(getApplicationContext(), "저장에 실패 하였습니다.",Toast.LENGTH_SHORT).show();
			return;
		}
		// With a 9-character ASCII version from readFile, bytes 9 to 11 and the three bytes after
		// each setting stay zero.
		byte[] buffer = new byte[64];
		byte[] buffer_ver = mFWversion.getBytes();
		
		for( int i = 0; i < buffer_ver.length; i++ ) {
			buffer[i] = buffer_ver[i];
		}
		// Each (byte) cast keeps the low 8 bits, so values from -128 to 127 round-trip through
		// readFile; for example mTime -12 goes out as 0xF4 and reads back as -12.
		buffer[12] = (byte) mVideoQulity;
		buffer[16] = (byte) mCameraRotate;
		buffer[20] = (byte) mAudio;
		buffer[24] = (byte) mMic;
		buffer[28] = (byte) mSensor;
		buffer[32] = (byte) mAcceler;
		buffer[36] = (byte) mRtc;
		buffer[40] = (byte) mGPStime;
		buffer[44] = (byte) mVoltage;
		buffer[48] = (byte) mLcdBright;
		buffer[52] = (byte) mLcdTime;
		buffer[56] = (byte) mTime;
		buffer[60] = (byte) mReserve2;
		
		// The local copy is overwritten first; the upload then sends that same file under
		// mUploadSetupPath. A copy that could not be written is not uploaded.
		File setupFile = new File(mSaveSetupPath);
		// Cleared before the upload so a true left by an earlier save cannot report this one as
		// done.
		mSaved = false;
		if( writeFile(setupFile, buffer) ) {
			// Switches the timer task to upload; mFTPStat stays 1 until onCreate or doRefresh sets
			// it back to 0.
			mFTPStat = 1;
			startSetupFileCheck();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stopSetupFileCheck();
		}
		// Completed only when the upload reached the device within the wait.
		Toast.makeText(getApplicationContext(), mSaved ? "저장이 완료 되었습니다." : "저장에 실패 하였습니다.",Toast.LENGTH_SHORT).show();
	}

	public void doEmergency() {
		Intent intent = new Intent(this, EmergencyActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void startSetupFileCheck() {
		// The first run comes after 500 ms; the period of 100000000 ms, about 27.8 hours, means
		// callers that stop the timer one second later get a single run.
		if( mTimerFileCheck == null ) {
			mTimerFileCheck = new Timer();
			mTimerFileCheck.schedule(new FileCheckTimeTask(), 500, 100000000L);
		}
	}

	public void stopSetupFileCheck() {
		if( mTimerFileCheck != null ) {
			// A cancelled Timer cannot be scheduled again, so the field is nulled and
			// startSetupFileCheck creates a fresh one next time.
			mTimerFileCheck.cancel();
			mTimerFileCheck.purge();
			mTimerFileCheck = null;
		}
	}

	/**
	 * Runs on the Timer's background thread, so it touches views only through runOnUiThread.
	 */
	class FileCheckTimeTask extends TimerTask {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// Without a Wi-Fi connection the run does nothing, so a save leaves mSaved false and
			// reports failure.
			if( wifi.isConnected() ) {
				FTPtask ftp = new FTPtask();
				if( mFTPStat == 0 ) {
					Log.d("check", "check Setting file down");
					// The download's result is not checked; readFile then parses whatever file is
					// at mSaveSetupPath.
					ftp.ftpDownloadFileTask(mDownSetupPath, mSaveSetupPath);
					File setupFile = new File(mSaveSetupPath);
					readFile(setupFile);
					// The views show the record once it is read, however long the download took.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initSet();
						}
					});
				} else if( mFTPStat == 1 ) {
					Log.d("check", "check Setting file up");
					// The upload's result is the only place mSaved becomes true.
					mSaved = ftp.ftpUploadFileTask(mSaveSetupPath, mUploadSetupPath);
				}
			}
		}
	}
	
	public  void readFile(File file) {
		  
		// A missing file leaves every field unchanged.
		if( file != null && file.exists() ) {
			try {
				FileInputStream fis = new FileInputStream(file);
						// Sized to the whole file; the parsing below needs at least 61 bytes to
						// reach offset 60.
						byte[] buffer = new byte[(int)file.length()];
						fis.read(buffer);
						fis.close();

				for( int i=0; i<file.length(); i++) {
					Log.d(TAG_SETTING, ""+buffer[i]);
				}

				// Decoded with the platform charset; the version is characters 0 to 8 and the
				// reserve is character 10.
				String text = new String(buffer);
				Log.d(TAG_SETTING, ""+text);
				mFWversion = text.substring(0, 9);
				mReserve = text.substring(10, 11);
				// Each setting sits 4 bytes after the previous one, from offset 12 to 60, and
				// bytes are signed, so a stored 0xFF reads back as -1.
				mVideoQulity = buffer[12];
				mCameraRotate = buffer[16];
				mAudio = buffer[20];
				mMic = buffer[24];
				mSensor = buffer[28];
				mAcceler = buffer[32];
				mRtc = buffer[36];
				mGPStime = buffer[40];
				mVoltage = buffer[44];
				mLcdBright = buffer[48];
				mLcdTime = buffer[52];
				mTime = buffer[56];
				mReserve2 = buffer[60];
			} catch (Exception e) {
				// Any failure, such as a record shorter than 61 bytes, is only logged; fields
				// assigned before the failing step keep their new values.
				e.printStackTrace();
			}
		}
	}
	
	private boolean writeFile(File file, byte[] file_content) {
		boolean r = false;

		// Writes only to a file that already exists, so nothing is saved until a download has
		// created it. r is true only when the write succeeded.
		if( file != null && file.exists() && file_content != null ) {
			try {
				// Opening the stream truncates the file, so the new image replaces the whole
				// previous record.
				FileOutputStream fos = new FileOutputStream(file);
			      try {
			    	  fos.write(file_content);
			    	  fos.flush();
			    	  r = true;
			      } catch (IOException e) {
			    	  e.printStackTrace();
			      } finally {
			    	  // Closed in finally whether or not the write succeeded.
			    	  try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			      }
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    }
		}
		return r;
	}
	
	private void showDialogVideo() {
		// Stored values 3, 2 and 1 map to positions 0, 1 and 2; any other value leaves the first
		// item, Super Fine, preselected.
		int sel = 0;
		if ( mVideoQulity == 3 ) sel = 0;
		else if ( mVideoQulity == 2 ) sel = 1;
		else if ( mVideoQulity == 1 ) sel = 2;

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("화질");
		final CharSequence[] choiceList = {"Super Fine", "Fine", "Normal"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);

					if( which == 0 ) mVideoQulity = 3; 		// Super Fine
					else if( which == 1 ) mVideoQulity = 2;	// Fine
					else if( which == 2 ) mVideoQulity = 1;	// Normal
					
					// Shows the chosen label and clears the row highlight set by the touch
					// listener; the dialog closes on the first pick.
					RelativeLayout table1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
					TextView text1 = (TextView)findViewById(R.id.textSetVQValue);
					text1.setText(choiceList[which]);
					table1.setBackgroundColor(Color.TRANSPARENT);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		// Not cancelable, so back or an outside touch does not close it and only a pick does.
		alert.setCancelable(false);
		alert.show();
	}

	private void showDialogSensor() {
		int sel = 0;
		// The position is 10 minus the value; for example 7 gives item 3, labelled 7. Values
		// outside 0 to 10 preselect the first item.
		if ( mSensor == 10 ) sel = 0;
		else if ( mSensor == 9 ) sel = 1;
		else if ( mSensor == 8 ) sel = 2;
		else if ( mSensor == 7 ) sel = 3;
		else if ( mSensor == 6 ) sel = 4;
		else if ( mSensor == 5 ) sel = 5;
		else if ( mSensor == 4 ) sel = 6;
		else if ( mSensor == 3 ) sel = 7;
		else if ( mSensor == 2 ) sel = 8;
		else if ( mSensor == 1 ) sel = 9;
		else if ( mSensor == 0 ) sel = 10;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("센서");
		final CharSequence[] choiceList = {"10", "9", "8", "7" ,"6" ,"5" ,"4" ,"3" ,"2" ,"1" ,"OFF"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);
					// Inverse of the mapping above, value = 10 - which, with the last item storing
					// 0.
					if( which == 0 ) mSensor = 10;
					else if( which == 1 ) mSensor = 9;
					else if( which == 2 ) mSensor = 8;
					else if( which == 3 ) mSensor = 7;
					else if( which == 4 ) mSensor = 6;
					else if( which == 5 ) mSensor = 5;
					else if( which == 6 ) mSensor = 4;
					else if( which == 7 ) mSensor = 3;
					else if( which == 8 ) mSensor = 2;
					else if( which == 9 ) mSensor = 1;
					else if( which ==10 ) mSensor = 0;	// OFF
					
					RelativeLayout table2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
					table2.setBackgroundColor(Color.TRANSPARENT);
					TextView text2 = (TextView)findViewById(R.id.textSetSSValue);
					text2.setText(choiceList[which]);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	private void showDialogSound() {
		int sel = 0;
		// Value 1 selects ON at position 0 and value 0 selects OFF at position 1; any other value
		// preselects ON.
		if ( mAudio == 1 ) sel = 0;
		else if ( mAudio == 0 ) sel = 1;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("오디오");
		final CharSequence[] choiceList = {"ON", "OFF"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);

					if( which == 0 ) mAudio = 1; 	// ON 
					else if( which == 1 ) mAudio = 0;	// OFF
					
					RelativeLayout table3 = (RelativeLayout)findViewById(R.id.relativeLayout3);
					table3.setBackgroundColor(Color.TRANSPARENT);
					TextView text3 = (TextView)findViewById(R.id.textSetAVValue);
					text3.setText(choiceList[which]);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	private void showDialogMIC() {
		int sel = 0;
		// Same 10-minus-value mapping and same label list as the sensor dialog.
		if ( mMic == 10 ) sel = 0;
		else if ( mMic == 9 ) sel = 1;
		else if ( mMic == 8 ) sel = 2;
		else if ( mMic == 7 ) sel = 3;
		else if ( mMic == 6 ) sel = 4;
		else if ( mMic == 5 ) sel = 5;
		else if ( mMic == 4 ) sel = 6;
		else if ( mMic == 3 ) sel = 7;
		else if ( mMic == 2 ) sel = 8;
		else if ( mMic == 1 ) sel = 9;
		else if ( mMic == 0 ) sel = 10;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("음성녹음");
		final CharSequence[] choiceList = {"10", "9", "8", "7" ,"6" ,"5" ,"4" ,"3" ,"2" ,"1" ,"OFF"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);
					if( which == 0 ) mMic = 10;
					else if( which == 1 ) mMic = 9;
					else if( which == 2 ) mMic = 8;
					else if( which == 3 ) mMic = 7;
					else if( which == 4 ) mMic = 6;
					else if( which == 5 ) mMic = 5;
					else if( which == 6 ) mMic = 4;
					else if( which == 7 ) mMic = 3;
					else if( which == 8 ) mMic = 2;
					else if( which == 9 ) mMic = 1;
					else if( which ==10 ) mMic = 0;	// OFF
					
					RelativeLayout table4 = (RelativeLayout)findViewById(R.id.relativeLayout4);
					table4.setBackgroundColor(Color.TRANSPARENT);
					TextView text4 = (TextView)findViewById(R.id.textSetMCValue);
					text4.setText(choiceList[which]);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	private void showDialogVoltage() {
		int sel = 0;
		// Value and position are equal here, 0 to 2; other values preselect 11.7V.
		if ( mVoltage == 0 ) sel = 0;
		else if ( mVoltage == 1 ) sel = 1;
		else if ( mVoltage == 2 ) sel = 2;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("전압");
		final CharSequence[] choiceList = {"11.7V", "11.9V", "12.1V"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);
					if( which == 0 ) mVoltage = 0; 		// 11.7V
					else if( which == 1 ) mVoltage = 1;	// 11.9V
					else if( which == 2 ) mVoltage = 2; 	// 12.1V
					
					RelativeLayout table5 = (RelativeLayout)findViewById(R.id.relativeLayout5);
					table5.setBackgroundColor(Color.TRANSPARENT);
					TextView text5 = (TextView)findViewById(R.id.textSetVTValue);
					text5.setText(choiceList[which]);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	private void showDialogTime() {
		// The position is the offset plus 12; for example -5 gives item 7. mTime must lie in -12
		// to 12 for this to hit a list item.
		int sel = mTime + 12;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("시간");
		final CharSequence[] choiceList = {"-12", "-11", "-10", "-9" ,"-8" ,"-7" ,"-6" ,"-5" ,"-4" ,"-3" ,"-2" ,"-1", "0", "1", "2", "3" ,"4" ,"5" ,"6" ,"7" ,"8" ,"9" ,"10" ,"11" ,"12"};
		
		builder.setSingleChoiceItems(choiceList, sel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG_SETTING, "Selected value="+which);

		            // Inverse of the position mapping, so item 7 stores -5.
		            mTime = which - 12;

		            RelativeLayout table6 = (RelativeLayout)findViewById(R.id.relativeLayout6);
					table6.setBackgroundColor(Color.TRANSPARENT);
					TextView text6 = (TextView)findViewById(R.id.textSetTZValue);
					text6.setText(choiceList[which]);
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Runs on the UI thread, called from doRefresh and from the runnable that the timer task posts
	 * after a read.
	 */
	public void initSet() {
		TextView text1 = (TextView)findViewById(R.id.textSetVQValue);
		TextView text2 = (TextView)findViewById(R.id.textSetSSValue);
		TextView text3 = (TextView)findViewById(R.id.textSetAVValue);
		TextView text4 = (TextView)findViewById(R.id.textSetMCValue);
		TextView text5 = (TextView)findViewById(R.id.textSetVTValue);
		TextView text6 = (TextView)findViewById(R.id.textSetTZValue);
		TextView text7 = (TextView)findViewById(R.id.textSetFVValue);
		
		// 화질
		if( mVideoQulity == 3 ) text1.setText("Super Fine");
		else if ( mVideoQulity == 2 ) text1.setText("Fine");
		else if ( mVideoQulity == 1 ) text1.setText("Normal");
		
		// 센서
		if( mSensor == 0 ) {
			text2.setText("OFF");
		} else {
			text2.setText(String.valueOf(mSensor));
		}
		
		// 오디오
		if ( mAudio == 0 ) text3.setText("OFF");
		else if ( mAudio == 1 ) text3.setText("ON");
		
		// MIC
		if( mMic == 0 ) {
			text4.setText("OFF");
		} else {
			text4.setText(String.valueOf(mMic));
		}
		
		// 전압
		if ( mVoltage == 0 ) text5.setText("11.7V");
		else if ( mVoltage == 1 ) text5.setText("11.9V");
		else if ( mVoltage == 2 ) text5.setText("12.1V");
		
		// 시간
		text6.setText(String.valueOf(mTime));

		// 펌웨어 버전
		text7.setText(mFWversion);
	}

    private void setGlobalFont( View view )
    {
        // Walks the view tree depth first; each child that is a TextView, subclasses included,
        // gets mTypeface, and every child is recursed into. A null or leaf view ends the
        // recursion.
        if( view != null && view instanceof ViewGroup ) {
            ViewGroup vg = (ViewGroup)view;
            int vgCnt = vg.getChildCount();

            for( int i = 0; i < vgCnt; i++ ) {
                View v = vg.getChildAt(i);
                if( v instanceof TextView ) {
                    ((TextView)v).setTypeface( mTypeface );
                }
                setGlobalFont(v);
            }
        }
    }

}
