/*
 * Robolectric tests for the download list screen, its video player and the file helpers. saved
 * writes files under clsFile.STRSAVEPATH2, and each loadX call rereads one folder into that tab's
 * list. choose drives the UI: it switches to a tab, clicks a row, and then clicks the popup item
 * whose text matches. The player test reads ShadowClsVideo's static fields, which record the data
 * source, play state, channel and position.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import com.priterel.kistvue.stubs.ShadowClsVideo;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	DownloadActivity download;

	static File saved(String path, int bytes) throws Exception {
		// path is relative to STRSAVEPATH2, for example "event/EVT_0001.avi". Parent folders are
		// created as needed, and the file is filled with that many zero bytes, so only its size
		// matters.
		File file = new File(clsFile.STRSAVEPATH2 + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	@Before
	public void setUp() {
		// As on a device, the player's start() with no data source is refused, not played.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		download = App.fromMain("Download", DownloadActivity.class);
	}

	static List<String> names(List<ListData> rows) {
		List<String> names = new ArrayList<String>();
		for (ListData row : rows) {
			names.add(row.getname());
		}
		return names;
	}

	static String shown(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter, so the text is read as the adapter binds it,
		// without any layout pass.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the tab, taps its row and then the popup's item with that word. */
	void choose(int tab, int position, String word) {
		TabHost tabs = (TabHost) download.findViewById(R.id.tabHost2);
		tabs.setCurrentTab(tab);
		App.idle();
		// The current tab's content view is its ListView.
		shadowOf((ListView) tabs.getCurrentView()).performItemClick(position);
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The popup is taken to be the last view added to the window manager, and find walks it to
		// its ListView.
		ListView popup = (ListView) find(windows.get(windows.size() - 1));
		for (int i = 0; i < popup.getAdapter().getCount(); i++) {
			// Items are matched by toString. If no item matches, nothing is clicked and no error
			// is raised.
			if (popup.getAdapter().getItem(i).toString().equals(word)) {
				shadowOf(popup).performItemClick(i);
			}
		}
		App.idle();
	}

	/**
	 * Returns the view itself if it is a ListView. Otherwise it searches the children depth-first
	 * and returns the first ListView found, or null when there is none or the view is not a
	 * ViewGroup.
	 */
	static View find(View view) {
		if (view instanceof ListView) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View list = find(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void tabsListTheirFoldersMediaWithDateAndSize() throws Exception {
		// The "old" subfolder is listed alongside the media, while setup.apk and notes.txt are
		// left out, so the normal tab holds 6 of its 8 entries.
		new File(clsFile.STRSAVEPATH2 + "normal/old").mkdirs();
		for (String name : new String[] {"INF_0001.avi", "a.jpg", "b.mp4", "c.ts", "d.m3u8", "setup.apk", "notes.txt"}) {
			saved("normal/" + name, 5000);
		}
		saved("event/EVT_0001.avi", 3 * 1024 * 1024);
		saved("park/MOT_0001.avi", 10);
		saved("manual/MAN_0001.avi", 10);
		// Each loader reads one folder (normal, event, park or manual), and the park folder fills
		// the Parking list.
		download.loadNormal();
		download.loadEvent();
		download.loadParking();
		download.loadManual();

		List<String> normal = names(download.mAryListNormal);
		assertEquals(6, normal.size());
		assertTrue(normal.containsAll(Arrays.asList("old", "INF_0001.avi", "a.jpg", "b.mp4", "c.ts", "d.m3u8")));
		assertEquals("[MOT_0001.avi]", names(download.mAryListParking).toString());
		assertEquals("[MAN_0001.avi]", names(download.mAryListManual).toString());

		ListView event = (ListView) download.findViewById(R.id.listView_event);
		assertEquals("EVT_0001.avi", shown(event, 0, R.id.dirText));
		// The date column shows the file's date as yyyy/MM/dd, so a file written just now shows
		// today.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), shown(event, 0, R.id.textView3));
		// A file of exactly 3 MiB is shown as "(3MB)", in parentheses.
		assertEquals("(3MB)", shown(event, 0, R.id.textView2));
	}

	@Test
	public void rowsOfferPlayAndRemove() throws Exception {
		File video = saved("event/EVT_0001.avi", 10);
		download.loadEvent();
		// Play starts clsVideo and passes the file's full path in the "path" extra.
		choose(DownloadActivity.TAB_EVENT, 0, "Play");
		Intent play = shadowOf(download).getNextStartedActivity();
		assertEquals(clsVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(video.toString(), play.getStringExtra("path"));

		// Remove deletes both the file and its row.
		choose(DownloadActivity.TAB_EVENT, 0, "Remove");
		assertFalse(video.exists());
		assertEquals(0, download.mAryListEvent.size());

		// mSelFile still names the deleted file, so PlayVideoList reports it through an alert
		// dialog instead of playing it.
		download.PlayVideoList(download.mSelFile);
		assertEquals("\ud3f4\ub354\uac00 \uc5c6\uac70\ub098 \uc77d\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void playerPlaysPausesSwitchesSeeksHidesAndStops() throws Exception {
		File video = saved("manual/MAN_0001.avi", 3 * 1024 * 1024);
		download.loadManual();
		choose(DownloadActivity.TAB_MANUAL, 0, "Play");
		clsVideo player = App.next(download, clsVideo.class);
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar1);
		View start = player.findViewById(R.id.buttonStart);
		View channel = player.findViewById(R.id.buttonchfront);

		// The first Start opens the selected file and plays it. For this 3 MiB file the seek bar's
		// max is 3, and the button switches to the pause icon.
		start.performClick();
		assertEquals(video.toString(), ShadowClsVideo.dataSource);
		assertTrue(ShadowClsVideo.playing);
		assertEquals(3, seek.getMax());
		assertEquals(R.drawable.ic_btn_pause, shadowOf(((ImageButton) start).getDrawable()).getCreatedFromResId());
		// Start toggles between pause and play.
		start.performClick();
		assertFalse(ShadowClsVideo.playing);
		start.performClick();
		assertTrue(ShadowClsVideo.playing);

		// The channel button flips between 0 and 1 and keeps playback running.
		channel.performClick();
		assertEquals(1, ShadowClsVideo.channel);
		assertTrue(ShadowClsVideo.playing);
		channel.performClick();
		assertEquals(0, ShadowClsVideo.channel);

		// From progress 2, fast-forward sets position 7 and rewind sets -3. Each jump is 5 from
		// the seek bar's progress, and the result is not clamped at zero.
		seek.setProgress(2);
		player.findViewById(R.id.buttonffPlay).performClick();
		assertEquals(7, ShadowClsVideo.position);
		player.findViewById(R.id.buttonfbPlay).performClick();
		assertEquals(-3, ShadowClsVideo.position);

		View surface = player.findViewById(R.id.surfaceView);
		// The first tap on the surface hides the controls, and the second shows them again.
		surface.performClick();
		assertEquals(View.INVISIBLE, start.getVisibility());
		surface.performClick();
		assertEquals(View.VISIBLE, seek.getVisibility());

		player.findViewById(R.id.buttonStop).performClick();
		assertFalse(ShadowClsVideo.playing);
		assertTrue(player.isFinishing());

		// A second player is built from the same intent to check that Back also stops playback.
		clsVideo again = Robolectric.buildActivity(clsVideo.class, player.getIntent()).setup().get();
		again.findViewById(R.id.buttonStart).performClick();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowClsVideo.playing);
		assertTrue(again.isFinishing());

		// Stopped from pause, the screen's end stops the timer and releases the track.
		ActivityController<clsVideo> paused = Robolectric.buildActivity(clsVideo.class, player.getIntent()).setup();
		// Two Start clicks leave playback paused, so Stop is pressed from the paused state.
		paused.get().findViewById(R.id.buttonStart).performClick();
		paused.get().findViewById(R.id.buttonStart).performClick();
		paused.get().findViewById(R.id.buttonStop).performClick();
		assertTrue(paused.get().isFinishing());
		paused.pause().stop().destroy();
		// playSound is static, so this checks the state the destroyed screen leaves behind.
		assertThrows(IllegalStateException.class, () -> clsVideo.playSound(new byte[2], 2));
	}

	@Test
	public void fileCopyAndWriteReportFailure() throws Exception {
		File video = saved("copy/INF_0001.avi", 10);
		// copyFile returns false, rather than throwing, when the target folder does not exist.
		// writeFile returns false when the target is a folder.
		assertTrue(clsFile.copyFile(video, clsFile.STRSAVEPATH2 + "copy/INF_0002.avi"));
		assertFalse(clsFile.copyFile(video, clsFile.STRSAVEPATH2 + "missing/INF_0002.avi"));
		assertTrue(clsFile.writeFile(video, new byte[3]));
		assertFalse(clsFile.writeFile(video.getParentFile(), new byte[3]));
	}

	@Test
	public void sizesReadInBands() {
		// 5000 bytes shows "4KB" because 5000/1024 is 4.88, truncated. 1 MiB exactly still shows
		// in KB with grouping, as "1,024KB". 1600000 bytes is 1.5259 MiB and shows "1.52MB", so
		// decimals are cut, not rounded. 2 MiB shows "2MB" with no trailing zeros.
		assertEquals("1KB", DownloadActivity.byteTranslater(1024));
		assertEquals("4KB", DownloadActivity.byteTranslater(5000));
		assertEquals("1,024KB", DownloadActivity.byteTranslater(1024 * 1024));
		assertEquals("2MB", DownloadActivity.byteTranslater(2 * 1024 * 1024));
		assertEquals("1.52MB", DownloadActivity.byteTranslater(1600000));
		assertEquals("2GB", DownloadActivity.byteTranslater(2L * 1024 * 1024 * 1000));
	}
}
