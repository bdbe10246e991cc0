/*
 * Wraps an Apache Commons Net FTPClient to reach the server at clsNetworkUtil.DEFAULT_LOCAL_IP on
 * port 2121 with fixed login details. Each public task opens a new connection through ftpConn,
 * performs one listing, download or upload, and closes it with ftpDisConn, so no session is kept
 * between calls. mFtpClient is replaced on every connect, and ftpCancel aborts through whichever
 * client connected last. Failures are logged and turned into a false or null result rather than
 * thrown.
 */
package com.priterel.kistvue;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPtask {

	private static final String TAG = "KistVue";

	private String mHost = null;
	private String mUserId = null;
	private String mUserPw = null;
	private int mPort = 2121;
	private FTPClient mFtpClient = null;

	public FTPtask() {
		mHost = clsNetworkUtil.DEFAULT_LOCAL_IP;
		mUserId = "root";
		mUserPw = "1234";
		mPort = 2121;

		// This client is replaced by ftpConn before any task uses it.
		mFtpClient = new FTPClient();
	}

	public FTPFile[] ftpQueryTask(String psPath){

		// Stays null when the connection or login fails, or when the listing throws.
		FTPFile[] lsFiles = null;
		if (ftpConn(mHost, mUserId, mUserPw, mPort)){
			lsFiles = ftpQuery(psPath);
			ftpDisConn();
		}
		return lsFiles;
	}

	public boolean ftpDownloadVideoTask(String psRemoteFilePath, String psLocalPathWithFilename){
		boolean lbReturn = false;
		if (ftpConn(mHost, mUserId, mUserPw, mPort)){
			lbReturn = ftpDown(psRemoteFilePath, psLocalPathWithFilename);
			ftpDisConn();
		}
		return lbReturn;
	}

	public boolean ftpCheckBBConnectionTask() {
		boolean lbReturn = false;

		// Success here means only that connect and login both worked; the session is closed
		// straight away.
		if (ftpConn(mHost, mUserId, mUserPw, mPort)){
			lbReturn = true;
			ftpDisConn();
		}
		return lbReturn;
	}

	public boolean ftpDownloadFileTask(String psRemoteFilePath, String psLocalPathWithFilename) {
		boolean lbReturn = false;

		if (ftpConn(mHost, mUserId, mUserPw, mPort)){
			lbReturn = ftpDown(psRemoteFilePath, psLocalPathWithFilename);
			ftpDisConn();
		}
        return lbReturn;
	}

	public boolean ftpUploadFileTask(String psLocalFilePath, String psRemoteFilePath){
		boolean lbReturn = false;

		if (ftpConn(mHost, mUserId, mUserPw, mPort)){
			lbReturn = ftpUp(psLocalFilePath, psRemoteFilePath);
			ftpDisConn();
		}

        return lbReturn;
	}

	public boolean ftpCancel() {
		boolean lbReturn = false;
		try {
			// abort acts on the client created by the most recent ftpConn, so it targets whatever
			// transfer that connection is running.
			lbReturn = mFtpClient.abort();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return lbReturn;
	}

	private boolean ftpConn(String server, String username, String password, int port) {

		boolean result = false;

		mFtpClient = new FTPClient();

		// The control channel uses EUC-KR, which governs how file names in commands and listings
		// are encoded; a connect that takes longer than three seconds fails.
		mFtpClient.setControlEncoding("euc-kr");
		mFtpClient.setConnectTimeout(3 * 1000);	// 3 seconds

		try {
			mFtpClient.connect(server, port);
		} catch (SocketException e){

			Log.e(TAG, "ftp connect SocketException-" + e.getMessage());

		} catch (IOException e) {

			Log.e(TAG, "ftp connect IOException-" + e.getMessage());

		}

		// Login is tried only when the server's reply to connect is a 2xx completion; after a
		// failed connect this check fails and result stays false.
		if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {
			try {
				result = mFtpClient.login(username, password);
			} catch (IOException e) {
				Log.e(TAG, "ftp login IOException-" + e.getMessage());

			}
		}
		// No task disconnects a client that did not log in, so it is let go here.
		if (!result && mFtpClient.isConnected()) {
			try {
				mFtpClient.disconnect();
			} catch (IOException e) {
				Log.e(TAG, "ftp disconnect IOException-" + e.getMessage());
			}
		}
		return result;
	}

	private FTPFile[] ftpQuery(String psPath){
		FTPFile[] ld = null;
		try {
			ld = mFtpClient.listFiles(psPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ld;

	}

	private boolean ftpDown(String psRemoteFilePath, String psLocalPathWithFilename) {
		boolean lbReturn = false;
		FileOutputStream desFileStream = null;
		try {
			// Binary mode keeps file bytes unchanged and passive mode has the client open the data
			// connection; both are set for each transfer because every task uses a new client.
			mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
			mFtpClient.enterLocalPassiveMode();

			desFileStream = new FileOutputStream(psLocalPathWithFilename);
			// retrieveFile reports a server refusal as false without throwing; an exception, such
			// as an unwritable local path, also leaves the result false, and the stream is closed
			// if it had opened.
			lbReturn = mFtpClient.retrieveFile(psRemoteFilePath, desFileStream);
			desFileStream.close();

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			try {
				if (desFileStream != null) desFileStream.close();
			} catch (IOException e1) {
				Log.d(TAG, e1.getMessage());
			}
		}
		return lbReturn;
	}

	private boolean ftpUp(String psLocalFilePath, String psRemoteFilePath) {
		boolean lbReturn = false;
		FileInputStream fis = null;

		try {
			mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);

			mFtpClient.enterLocalPassiveMode();

			File srcFile = new File(psLocalFilePath);
			fis = new FileInputStream(srcFile);

			// A missing local file throws FileNotFoundException before any stream exists, so that
			// branch has nothing to close.
			lbReturn = mFtpClient.storeFile(psRemoteFilePath, fis);
			fis.close();

		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			try {
				if (fis != null) fis.close();
			} catch (IOException e1) {
				Log.d(TAG, e1.getMessage());
			}
		}
		return lbReturn;
	}

	private boolean ftpDisConn(){
		boolean lbReturn = false;

		try {
			// Returns true only when both logout and disconnect succeed.
			mFtpClient.logout();
			mFtpClient.disconnect();
			lbReturn = true;
		} catch (Exception e) {
			Log.d(TAG, "Error occurred while disconneting from ftp server");
			// A failed logout still lets the connection go.
			try {
				mFtpClient.disconnect();
			} catch (IOException e1) {
				Log.d(TAG, e1.getMessage());
			}
		}

		return lbReturn;
	}
}
