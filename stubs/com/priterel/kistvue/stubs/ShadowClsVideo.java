/*
 * Stand-in for the dashcam player's native libraries (avutil-52, avcodec-55, avformat-55,
 * swscale-2, mediaplayer), its decoder and renderer, which cannot be had here: a Robolectric shadow
 * of the clsVideo activity for its native_* methods, registered in
 * src/test/resources/robolectric.properties. The libraries are not loaded. It keeps the data
 * source, the play/pause state, the channel and the position from the calls, answers the video
 * size, and decodes nothing.
 */
package com.priterel.kistvue.stubs;

import com.priterel.kistvue.clsVideo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(clsVideo.class)
public class ShadowClsVideo extends ShadowActivity {
	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;

	public static String dataSource;
	public static boolean playing;
	public static int channel;
	/** In the units clsVideo seeks by: one per megabyte of the file. */
	public static int position;

	@Resetter
	public static void reset() {
		dataSource = null;
		playing = false;
		channel = 0;
		position = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void native_setDataSource(String path) {
		dataSource = path;
	}

	@Implementation
	protected static void native_start() {
		playing = true;
	}

	/** Pauses a playing video and resumes a paused one. */
	@Implementation
	protected static void native_pause() {
		playing = !playing;
	}

	@Implementation
	protected static void native_stop() {
		playing = false;
	}

	@Implementation
	protected static boolean native_isPlaying() {
		return playing;
	}

	@Implementation
	protected static void native_selch(int ch) {
		channel = ch;
	}

	@Implementation
	protected static void native_seekTo(int msec) {
		position = msec;
	}

	/** In bytes, as clsVideo divides it by one megabyte. */
	@Implementation
	protected static int native_getCurrentPosition() {
		return position * 1024 * 1024;
	}

	@Implementation
	protected static int[] native_getVideoRes() {
		return new int[] {WIDTH, HEIGHT};
	}
}
