/*
 * Full-screen activity that plays the video at the path given in the intent extra "path", with a
 * media controller anchored to the view. Back stops playback and finishes the activity. A loading
 * dialog can be shown through the didLoadMovie id and dismissed with hideDialog.
 */
package com.priterel.kistvue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class clsMedia extends Activity {

	
	protected VideoView		mVideoView = null;
	protected TextView		mSubtitle  = null;
	
	protected ProgressDialog	mLoading	= null;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		mVideoView	= (VideoView) findViewById(R.id.videoView1);
		mSubtitle	= (TextView) findViewById(R.id.subtitle);
		mSubtitle.setText("");
		
		String	path	= this.getIntent().getStringExtra("path");
		MediaController mediaController	= new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		mVideoView.start();
	}
	

	/**
	 * Returns false for every key, so the event is not marked consumed and default handling still
	 * runs.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mVideoView.stopPlayback();
			mVideoView.clearFocus();
			finish();
			break;
		}
		return false;
	}
	
	@Override protected Dialog onCreateDialog(int id) {
		Dialog	dialog	= null;
		switch(id) {
		// Not cancelable, so it stays up until hideDialog removes it.
		case didLoadMovie: {
			mLoading	= new ProgressDialog(this);
			mLoading.setMessage("파일을 불러오는 중입니다.");
			mLoading.setCancelable(false);
			mLoading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate)); 
			mLoading.show();
			dialog	=	mLoading;
		} break;
		default:
			break;
		}
		return dialog;
	}	
	

	public void onMessage(String msg) {}
	
	protected static final int didLoadMovie		= 702;
	
	/**
	 * Does nothing unless the loading dialog exists and is showing; removeDialog also drops the
	 * cached dialog, so the next request builds a new one.
	 */
	public void hideDialog(int dialog) {
		if(mLoading != null) {
			if(mLoading.isShowing())
				removeDialog(dialog);
		}
	}
}
