/*
 * Static helpers for HTTP exchanges that accept JSON, plus process-wide static fields holding
 * session results such as the cookie, sign-in state and player data. A caller opens a connection
 * with setRequestHeader, writes a body with send, then reads the reply with receive. Failures come
 * back as null, -1 or the string "false" rather than as exceptions.
 */
package com.priterel.kistvue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class clsHttpUtil {
	
	public static int		http_sign_in	= 0;
	public static String	http_alive		= null;
	public static boolean	send_alive		= false;
	public static String	http_sign		= null;
	public static String	http_id			= null;
	public static String	http_info		= null;
	public static String	http_cookie		= null;
	public static String	http_pb_files	= null;
	public static String	http_live_flag	= null;
	public static String	http_live_info	= null;
	public static String	http_player_info= null;
	public static String	http_player_code= null;
	public static String	http_settings	= null;
	public static String	http_send_settings	= null;
	public static Drawable  http_drawable   = null;
	public static Bitmap	http_bitmap		= null;
	public static String	http_gcm_scan	= null;
	
	public static String	msg_alive_data	= null;
	
	public static String	time_0			= null;
	public static String	time_1			= null;
	public static String	time_2			= null;
	public static String	time_3			= null;
	public static String	time_4			= null;
	public static String	time_5			= null;
	
	public static String	msg_0			= null;
	public static String	msg_1			= null;
	public static String	msg_2			= null;
	public static String	msg_3			= null;
	public static String	msg_4			= null;
	public static String	msg_5			= null;

	/**
	 * Resets the session fields to 0 or null; send_alive, http_drawable, http_bitmap,
	 * msg_alive_data and the time_ and msg_ slots keep their values.
	 */
	public static void initHttpUtil() {
		http_sign_in	= 0;
		http_alive		= null;
		http_sign		= null;
		http_id			= null;
		http_info		= null;
		http_cookie		= null;
		http_pb_files	= null;
		http_live_flag	= null;
		http_live_info  = null;
		http_player_info= null;
		http_player_code= null;
		http_settings	= null;
		http_send_settings	= null;
		http_gcm_scan	= null;
	}
	
	/**
	 * Timeouts are given in seconds and turned into milliseconds, so 5 gives 5000 ms. Output and
	 * input are both enabled so one connection carries a body and a reply. Returns null if the URL
	 * is malformed or connecting fails.
	 */
	public static HttpURLConnection setRequestHeader(String urls, String method, int timeout_connect, int timeout_read) {
		HttpURLConnection	conn	=	null;
		try {
			URL url = new URL(urls);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(timeout_connect * 1000);
			conn.setReadTimeout(timeout_read * 1000);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Cache-Control", "no-cache");
			// Sends whatever http_cookie holds at this moment, so the cookie must be set before
			// the connection is opened.
			conn.setRequestProperty("Cookie", http_cookie);
			conn.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			conn	=	null;
		} catch (IOException e) {
			e.printStackTrace();
			conn	=	null;
		}
		return conn;
	}
	
	/**
	 * Reads the whole body into memory in 1024-byte chunks and decodes it with the platform
	 * default charset; returns the literal string "false", not null, when reading fails.
	 */
	public static String receive(HttpURLConnection conn) {
		InputStream	is	=	null;
		try {
			is	=	conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			byte[] byteBuffer = new byte[1024];
			byte[] byteData = null;
			int nLength = 0;
			while((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
				baos.write(byteBuffer, 0, nLength);
			}
			byteData = baos.toByteArray();
			is.close();
			return new String(byteData);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(is != null) is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return "false";
	}
	
	/**
	 * Encodes with the platform default charset, then asking for the response code completes the
	 * request; call this before receive, since HttpURLConnection does not allow writing once the
	 * reply is read. Returns -1 on an I/O error.
	 */
	public static int send(HttpURLConnection conn, String data) {
		OutputStream	os	=	null;
		try {
			os	=	conn.getOutputStream();
			os.write(data.getBytes());
			os.flush();
			os.close();
			return conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(os != null) os.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return -1;
	}
}
