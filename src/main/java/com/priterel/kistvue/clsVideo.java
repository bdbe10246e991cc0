/*
 * Plays a recorded video file through native decoding calls and feeds its decoded audio to a
 * shared 8 kHz mono AudioTrack. The first Start press reads the file path from the intent, sizes
 * the seek bar and the SurfaceView, and runs the native init, setDataSource, prepare, setup and
 * start calls in that order. Later presses move between PLAY and PAUSE, and a one-second timer
 * mirrors the native position onto the seek bar. The Stop button and the Back key run the same
 * teardown, and onDestroy releases what they leave behind. The static player, track and position
 * fields are shared by every instance of the activity.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class clsVideo extends Activity implements SurfaceHolder.Callback{
	private static final String TAG = "clsVideo";
	/**
	 * Static, so one player is shared across activity instances; it is released only in onDestroy,
	 * and playback itself goes through the native_ calls.
	 */
	private static MediaPlayer mMediaPlayer;
	private SurfaceView mSurfaceView;
	private SeekBar mSeekbar;
	private MediaController mMediaController;
	private Timer mtimer;
	/**
	 * Static track, created in onCreate, written by playSound and released by Stop, Back or
	 * onDestroy.
	 */
	private static AudioTrack mAudioTrack;
	private int stream = 0;
	private int m_local_ch_flag = 0;
	private int m_local_interfece_flag = 0;
	/**
	 * Moves from STOP to PLAY on the first Start press, then between PLAY and PAUSE; nothing in
	 * this class sets it back to STOP.
	 */
	private int m_local_stat = 0;
	public static final int LOCAL_STAT_STOP = 0;
	public static final int LOCAL_STAT_PLAY = 1;
	public static final int LOCAL_STAT_PAUSE = 2;
	
	/**
	 * Last position read by MyTimer, in the same 1 MB units as the seek bar maximum.
	 */
	static int m_cur_pos = 0;
	
	static {
		// Runs once when the class loads, so every native_ method is bound before onCreate runs;
		// mediaplayer is loaded last, after the other four libraries.
		System.loadLibrary("avutil-52");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swscale-2");
		System.loadLibrary("mediaplayer");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		mSeekbar = (SeekBar) findViewById(R.id.seekBar1);
		final ImageButton btnStart = (ImageButton) findViewById(R.id.buttonStart);
		final ImageButton btnStop = (ImageButton) findViewById(R.id.buttonStop);
		final ImageButton btnchfront = (ImageButton) findViewById(R.id.buttonchfront);
		final ImageButton btnff = (ImageButton) findViewById(R.id.buttonffPlay);
		final ImageButton btnfb = (ImageButton) findViewById(R.id.buttonfbPlay);
		

		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the drag ends, passing the raw bar progress, which is in 1 MB
				// units.
				native_seekTo(mSeekbar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceView.getHolder().addCallback(this);

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.start();

		// Minimum buffer for 8000 Hz mono 16-bit PCM; the track below must use the same three
		// settings for this size to fit.
		int bufSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufSize,
				AudioTrack.MODE_STREAM);

		byte[] bs = new byte[bufSize];

		// play button
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The STOP branch does the whole setup once; afterwards the button only switches
				// between PLAY and PAUSE.
				if (m_local_stat == LOCAL_STAT_STOP) {
					m_local_stat = LOCAL_STAT_PLAY;
					btnStart.setImageResource(R.drawable.ic_btn_pause);
					
					getWindow().getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					// The first tick comes one second later, after native_init and native_start
					// have run on this thread.
					mtimer = new Timer();
					mtimer.schedule(new MyTimer(), 1000, 1000);

					// Passes the SDK level to native code before native_init.
					native_os_ver(Build.VERSION.SDK_INT);

					// The path extra is required, since new File throws on null; File.length()
					// returns 0 for a missing file.
					String path = getIntent().getStringExtra("path");
					File f = new File(path);
					long get_file_size = f.length();

					// seek bar works in units of 1 MB
					int set_seek_max = (int) (get_file_size / (1024 * 1024));

					Log.d(TAG, "get file path " + path);
					Log.d(TAG, "get file size " + get_file_size);
					Log.d(TAG, "set seek size " + set_seek_max);
					
					// For example, a 314,572,800-byte file gives 314,572,800 / 1,048,576 = 300; a
					// file under 1 MB gives a maximum of 0.
					mSeekbar.setMax(set_seek_max);
					mSeekbar.setProgress(0);
					
					// Native order: init, then data source, then prepare, which must come before
					// the resolution query and before setup and start.
					native_init();
					native_setDataSource(path);	
					native_prepare();

					// Element 0 is the width and element 1 the height; the video size is only
					// logged, and the array is then reused for the screen size.
					int res[] = native_getVideoRes();

					Log.d(TAG, "video res width " + res[0] + ": height " + res[1]);
					
					res = getScreenRes();

					Log.d(TAG, "screen res width " + res[0] + ": height " + res[1]);
					
					int res_width, res_height;
					// Widths from 1001 to 1299 snap to 1280x720 and widths from 1701 to 1999 snap
					// to 1920x1080; for example, a 1200-pixel-wide screen gets 1280x720, and a
					// 1440-wide screen keeps its own size.
					if(res[0] > 1000 && res[0] < 1300){
						res_width = 1280;
						res_height = 720;
					} else
					if(res[0] > 1700 && res[0] < 2000){
						res_width = 1920;
						res_height = 1080;
					} else {
						res_width = res[0];
						res_height = res[1];
					}
					
					// The view is resized before native_setup receives the same dimensions, so
					// layout and renderer agree.
					updateSurfaceView(res_width, res_height);
					native_setup(res_width, res_height);
					native_start();
					
				} else if (m_local_stat == LOCAL_STAT_PLAY) {
					// The same native_pause call is used for both pausing and resuming.
					m_local_stat = LOCAL_STAT_PAUSE;
					btnStart.setImageResource(R.drawable.ic_btn_play);
					native_pause();
					
				} else if (m_local_stat == LOCAL_STAT_PAUSE) {
					m_local_stat = LOCAL_STAT_PLAY;
					btnStart.setImageResource(R.drawable.ic_btn_pause);
					native_pause();
				}
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Teardown runs only from PLAY. The native player is stopped before the audio
				// track is flushed, stopped and released, and the one-second sleep on the UI
				// thread comes before native_clear. From STOP or PAUSE only finish() runs;
				// onDestroy then cancels the timer and releases the track.
				if(m_local_stat == LOCAL_STAT_PLAY){
					// mtimer is set here because PLAY is reached only through the STOP branch that
					// creates it.
					mtimer.cancel();
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						native_stop();
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();

						Log.d(TAG, "audio track stop");

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						native_clear();
						
						finish();
					} else {
						native_stop();
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
						
						Log.d(TAG, "audio track stop");

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						native_clear();
						finish();
					}
					
				} else {
					finish();
				}
			}
		});
		
		btnchfront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs in any state: pauses, waits a second, switches the channel and calls
				// native_pause again.
				native_pause();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		
				// A flag of 0 switches to channel 1 and shows the rear icon; a flag of 1 switches
				// back to channel 0 and shows the front icon.
				if(m_local_ch_flag == 0){
					native_selch(1);
					m_local_ch_flag = 1;
					btnchfront.setImageResource(R.drawable.ic_rear);
				} else if(m_local_ch_flag == 1){
					native_selch(0);
					m_local_ch_flag = 0;
					btnchfront.setImageResource(R.drawable.ic_front);
				}
				native_pause();
			}
		});
		
		btnff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps five bar units from the current progress without clamping; for example,
				// progress 2 with the back button sends -3.
				native_seekTo(mSeekbar.getProgress() + 5);
			}
		});
		
		btnfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				native_seekTo(mSeekbar.getProgress() - 5);
			}
		});
		
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A flag of 0 means the six controls are shown; a tap on the video hides them, and
				// the next tap restores them.
				if(m_local_interfece_flag == 0){
					btnchfront.setVisibility(View.INVISIBLE);
					btnStart.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					mSeekbar.setVisibility(View.INVISIBLE);
					btnff.setVisibility(View.INVISIBLE);
					btnfb.setVisibility(View.INVISIBLE);
					m_local_interfece_flag = 1;
				} else {
					btnchfront.setVisibility(View.VISIBLE);
					btnStart.setVisibility(View.VISIBLE);
					btnStop.setVisibility(View.VISIBLE);
					mSeekbar.setVisibility(View.VISIBLE);
					btnff.setVisibility(View.VISIBLE);
					btnfb.setVisibility(View.VISIBLE);
					m_local_interfece_flag = 0;
				}
			}
		});
	}

	public static void playSound(byte[] buf, int size) {
		// Starts the track lazily on the first write. This needs mAudioTrack from onCreate and a
		// track that has not yet been released by Stop, Back or onDestroy.
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.play();
		}
		mAudioTrack.write(buf, 0, size);
	}
	
	private void updateSurfaceView(int pWidth, int pHeight){
		// The cast needs the SurfaceView's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        params.width = pWidth;
        params.height = pHeight;

        mSurfaceView.setLayoutParams(params);
	}
	
	@SuppressLint("NewApi")
	private int[] getScreenRes(){
		int res[] = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the width and height getters.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			res[0] = size.x;
			res[1] = size.y;
		} else {
			res[0] = display.getWidth();
			res[1] = display.getHeight();
		} 
		return res;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// Stop or Back from PAUSE, and any other way out, leave the timer and the track to here.
		if (mtimer != null) {
			mtimer.cancel();
		}
		// Releases the static track even when Stop or Back has already released it.
		mAudioTrack.release();

		// native_release runs last, after the Java-side player, timer and track.
		native_release();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfacechanged: " + width + ":" + height);
		// surfaceChanged always follows surfaceCreated, so native code gets a surface on creation
		// and on every size change.
		native_setVideoSurface(holder.getSurface());	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Same teardown as the Stop button, keyed on PLAY.
				if(m_local_stat == LOCAL_STAT_PLAY){
					mtimer.cancel();
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						native_stop();
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();

						Log.d(TAG, "audio track stop");

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						native_clear();
						
						finish();
					} else {
						native_stop();
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
						
						Log.d(TAG, "audio track stop");

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						native_clear();
						finish();
					}
					
				} else {
					finish();
				}
				
				// Back and every other key return false, and super.onKeyDown is never called, so
				// leaving goes only through finish().
				return false;
		}
		
		return false;
	}

	/**
	 * Runs on the Timer's own thread every second.
	 */
	private class MyTimer extends TimerTask {
		@Override
		public void run() {
			// Uses the same 1,048,576 divisor as the bar maximum; for example, 157,286,400 gives
			// progress 150.
			m_cur_pos = clsVideo.native_getCurrentPosition()/(1024*1024);
			mSeekbar.setProgress(m_cur_pos);
		}
	}
	
	/**
	 * Bound to the libraries loaded in the static block; a call fails at run time if no matching
	 * native symbol exists.
	 */
	private static native void native_os_ver(int os_ver);
	private static native void native_setup(int width, int height);
	private static native void native_init();
	private static native void native_release();
	private static native void native_setDataSource(String path);
	private static native void native_stop();
	private static native void native_pause();
	private static native void native_start();
	private static native void native_finalize();
	private static native void native_prepare();
	private static native void native_setAudioStreamType(int streamtype);
	private static native int native_getVideoStreamCnt();
	private static native boolean native_isPlaying();
	private static native void native_setVideoSurface(Surface surfaceHolder);
	private static native int[] native_getVideoRes();
	private static native int native_getCurrentPosition();
	private static native int native_getDuration();
	private static native void native_seekTo(int msec);
	private static native void native_reset();
	private static native void native_clear();
	private static native void native_selch(int ch);
	private static native int native_suspend_reume(boolean remove_flag);
}
