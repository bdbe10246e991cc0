/*
 * Downloads one video URL in the background into a local folder picked from the file name's
 * three-letter prefix, then reports "true" or "false" to a PlaybackActivity. doInBackground picks
 * the folder, creates the directory and file through clsFile, and calls download, which streams
 * the bytes and pushes percentage updates to the activity. The two static flags let other code
 * poll progress and are reset by both the constructor and doInBackground.
 */
package com.priterel.kistvue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class clsVideoDownload extends AsyncTask<String, String, String> {
	public static final int       ACT_VIDEO_DOWNLOAD = 500;
	/**
	 * Static, so every instance shares them, and a new task resets them for all.
	 */
	public static boolean   download_completed = false; // ... download complete
	public static boolean    do_post_execute = false;
	// member
	private Context mContex;
	public File mFile = null;
	public Drawable mDrawable = null;
	
	public clsVideoDownload(Context context) {
		mContex = context;

		// initialize
		download_completed = false;
		do_post_execute = false;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		boolean bResult = false;
		do_post_execute = false;
		download_completed = false;
		
		String name;
		String folder_temp;
		String folder = null;
		// Taking the three characters after the last slash throws if fewer than three follow it.
		int pos = params[0].lastIndexOf('/');
		int pos2 = params[0].lastIndexOf('.');
		
		// first three letters of the file name tell the recording type
		folder_temp = params[0].substring(pos+1, pos + 4);
		
		// For example, ".../EVT_0012.avi" gives the prefix EVT, the folder event and the name
		// "/EVT_0012.avi", which keeps its leading slash.
		name = params[0].substring(pos);
		
		// Any other prefix leaves folder null, and string concatenation below puts the text null
		// into the path.
		if(folder_temp.equals("INF"))
			folder = "normal";
		else if(folder_temp.equals("MOT"))
			folder = "park";
		else if(folder_temp.equals("EVT"))
			folder = "event";
		else if(folder_temp.equals("MAN"))
			folder = "manual";
		
		//폴더 생성 및 디렉토리 생성
        File dir = clsFile.makeDirectory(clsFile.STRSAVEPATH2 + folder + "/");
        //파일 생성
        mFile = clsFile.makeFile(dir, clsFile.STRSAVEPATH2 + folder + "/" + name);
        
        // The download runs only if clsFile returned an existing file; a null file leaves bResult
        // false.
        if (mFile != null) {
            if (mFile.exists()) {
        		bResult = download(params[0], name);
            } else {
            	bResult = false;
            }
        }
        
		download_completed = true;
		
		// download_completed is already true, so this returns "false" exactly when the download
		// did not succeed.
		return download_completed && !bResult ? "false" : "true";
	}

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
		if (mContex != null) {
			do_post_execute = true;
			// An exact class match, so subclasses of PlaybackActivity get no message.
			if (mContex.getClass() == PlaybackActivity.class) {
				((PlaybackActivity)mContex).onMessage(ACT_VIDEO_DOWNLOAD, result);
			}
		}
	}

	private boolean  download(String url, String file_name) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		OutputStream output = null;
		try {
			URL videoUrl = new URL(url);
			conn = (HttpURLConnection) videoUrl
					.openConnection();
			conn.connect();

			// Returns -1 when the server sends no length.
			int nTotalSize = conn.getContentLength(); // 파일 total 사이즈 반환
			int nRead = 0;
			byte[] bytes = new byte[1024];

			// The bytes come through videoUrl.openStream(), a separate request from conn, which
			// supplies only the length.
			bis = new BufferedInputStream(
					videoUrl.openStream(), 8192);
			output = new FileOutputStream(mFile);

			long total = 0;

			while ((nRead = bis.read(bytes)) != -1) {
				total += nRead;
				// Long arithmetic keeps total*100 from overflowing. For example, 512,000 of
				// 2,048,000 bytes gives 25. An unknown length (-1) shows 0.
				int progress = nTotalSize > 0 ? (int) ((total * 100 / nTotalSize)) : 0;

				if (mContex != null) {
					// update progress
					if (mContex.getClass() == PlaybackActivity.class) {
						((PlaybackActivity)mContex).updateDialog(progress, progress + 5);
					}
				}

				output.write(bytes, 0, nRead);

				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			output.flush();
			output.close();

			bis.close();
			conn.disconnect();

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (output != null) output.close();
				if (bis != null) bis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (conn != null) conn.disconnect();

			return false;
		}
	}
}
