/*
 * Tests the settings screen against DeviceFtpServer, a stub that serves files by path. setUp
 * starts a fresh one for each test, and tearDown stops it. The screen reads a 64-byte record from
 * the device and fills its rows from it; save uploads the edited record as /dvr_setup_app.cfg, and
 * refresh and the background check fetch /dvr_setup.cfg again. open connects to the dashcam's
 * Wi-Fi first, because App.connect is also what points the device address at 127.0.0.1.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import com.priterel.kistvue.stubs.DeviceFtpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	static final String SAVED = "\uc800\uc7a5\uc774 \uc644\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	static final String NOT_SAVED = "\uc800\uc7a5\uc5d0 \uc2e4\ud328 \ud558\uc600\uc2b5\ub2c8\ub2e4.";
	DeviceFtpServer device;

	/** A 64-byte settings record: version, then one byte per setting at its offset. */
	static byte[] record(String version, int quality, int audio, int mic, int sensor, int voltage, int time) {
		byte[] b = new byte[64];
		// The version text is copied from offset 0, so an ASCII version such as "V1.02.003" takes
		// 9 bytes and the rest stay zero. Each setting is a single signed byte, so a time of -9
		// fits.
		System.arraycopy(version.getBytes(), 0, b, 0, version.length());
		b[12] = (byte) quality;
		b[20] = (byte) audio;
		b[24] = (byte) mic;
		b[28] = (byte) sensor;
		b[44] = (byte) voltage;
		b[56] = (byte) time;
		return b;
	}

	@Before
	public void setUp() throws Exception {
		// On screen this record shows as Fine, ON, 5, 7, 11.9V and -9.
		device = new DeviceFtpServer(record("V1.02.003", 2, 1, 5, 7, 1, -9)).start();
	}

	@After
	public void tearDown() {
		device.stop();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void touch(SettingActivity settings, int row) {
		// The rows react to a touch-down event, not a click.
		settings.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static SettingActivity open() {
		App.connectToCam();
		return App.fromMain("Setting", SettingActivity.class);
	}

	@Test
	public void loadShowsTheDevicesRecord() {
		SettingActivity settings = open();
		assertEquals("V1.02.003", text(settings, R.id.textSetFVValue));
		assertEquals("Fine", text(settings, R.id.textSetVQValue));
		assertEquals("7", text(settings, R.id.textSetSSValue));
		assertEquals("ON", text(settings, R.id.textSetAVValue));
		assertEquals("5", text(settings, R.id.textSetMCValue));
		assertEquals("11.9V", text(settings, R.id.textSetVTValue));
		assertEquals("-9", text(settings, R.id.textSetTZValue));
	}

	@Test
	public void rowsChangeValuesSaveUploadsThemAndRefreshReloads() throws Exception {
		SettingActivity settings = open();
		// Each entry holds the row to touch, the text view to check and the dialog item to click.
		// The item position is not the stored value. For example, sensor item 10 stores 0 and
		// shows OFF, microphone item 0 stores 10, and time item 15 stores 3.
		int[][] rows = {{R.id.relativeLayout1, R.id.textSetVQValue, 0}, {R.id.relativeLayout2, R.id.textSetSSValue, 10},
				{R.id.relativeLayout3, R.id.textSetAVValue, 1}, {R.id.relativeLayout4, R.id.textSetMCValue, 0},
				{R.id.relativeLayout5, R.id.textSetVTValue, 2}, {R.id.relativeLayout6, R.id.textSetTZValue, 15}};
		String[] shown = {"Super Fine", "OFF", "OFF", "10", "12.1V", "3"};
		for (int i = 0; i < rows.length; i++) {
			touch(settings, rows[i][0]);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rows[i][2]);
			assertEquals(shown[i], text(settings, rows[i][1]));
		}

		// The saved record keeps the loaded version and carries each new value at its offset, for
		// example quality 3 for Super Fine.
		shadowOf(settings).clickMenuItem(R.id.menu_save);
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		byte[] saved = device.get("/dvr_setup_app.cfg");
		assertArrayEquals(record("V1.02.003", 3, 0, 10, 0, 2, 3), saved);

		// put replaces the served file, and refresh downloads it again and redraws every row.
		device.put("/dvr_setup.cfg", record("V1.02.004", 1, 0, 0, 0, 0, 12));
		shadowOf(settings).clickMenuItem(R.id.menu_refresh);
		assertEquals("V1.02.004", text(settings, R.id.textSetFVValue));
		assertEquals("Normal", text(settings, R.id.textSetVQValue));
		assertEquals("12", text(settings, R.id.textSetTZValue));

		// A download that ends after the wait still reaches the screen.
		device.put("/dvr_setup.cfg", record("V1.02.005", 3, 0, 0, 0, 0, 12));
		// The check fetches in the background. The loop polls up to 100 times, 100 ms apart, and
		// runs the main looper each time so that posted updates reach the views.
		settings.startSetupFileCheck();
		for (int i = 0; i < 100 && !text(settings, R.id.textSetFVValue).equals("V1.02.005"); i++) {
			Thread.sleep(100);
			App.idle();
		}
		assertEquals("Super Fine", text(settings, R.id.textSetVQValue));
		// Stopped so the background check does not outlive the test.
		settings.stopSetupFileCheck();
	}

	@Test
	public void rowsAndMenuOpenTheOtherScreens() {
		SettingActivity settings = open();
		touch(settings, R.id.relativeLayout8);
		assertEquals(SDformatActivity.class.getName(), App.started(settings));
		// Row 9 opens a browser at the device's address.
		touch(settings, R.id.relativeLayout9);
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://192.168.2.1", browser.getDataString());
		shadowOf(settings).clickMenuItem(R.id.menu_wifi);
		assertEquals(Wifi2Activity.class.getName(), App.started(settings));
		shadowOf(settings).clickMenuItem(R.id.menu_mr_num);
		assertEquals(EmergencyActivity.class.getName(), App.started(settings));
	}

	@Test
	public void withoutWifiNothingIsFetched() {
		// Without Wi-Fi nothing is read, so the version text stays empty, mFWversion stays null
		// and save fails.
		SettingActivity settings = App.fromMain("Setting", SettingActivity.class);
		assertEquals("", text(settings, R.id.textSetFVValue));
		assertNull(settings.mFWversion);
		shadowOf(settings).clickMenuItem(R.id.menu_save);
		assertEquals(NOT_SAVED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedRecordReadsBackTheSameAndAShortOneStopsWhereItEnds() throws Exception {
		SettingActivity settings = open();
		// -12 and 10 are written by doSave and read back from the local copy at mSaveSetupPath.
		settings.mTime = -12;
		settings.mSensor = 10;
		settings.doSave();
		settings.mTime = 0;
		settings.mSensor = 0;
		settings.readFile(new File(SettingActivity.mSaveSetupPath));
		assertEquals(-12, settings.mTime);
		assertEquals(10, settings.mSensor);
		assertEquals("V1.02.003", settings.mFWversion);

		File shortRecord = new File(SettingActivity.mSaveSetupPath);
		// Cut to 20 bytes, the record still holds the version and the quality byte at offset 12
		// but ends before offset 56. readFile updates those two and leaves mTime at -12.
		Files.write(shortRecord.toPath(), Arrays.copyOf(record("V9.99.999", 1, 0, 0, 0, 0, 0), 20));
		settings.readFile(shortRecord);
		assertEquals("V9.99.999", settings.mFWversion);
		assertEquals(1, settings.mVideoQulity);
		assertEquals(-12, settings.mTime);

		// With the server stopped, the upload fails and the NOT_SAVED toast is shown.
		device.stop();
		settings.doSave();
		assertEquals(NOT_SAVED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emergencyNumbersSaveLoadAndComeFromContacts() {
		SettingActivity settings = open();
		shadowOf(settings).clickMenuItem(R.id.menu_mr_num);
		EmergencyActivity emergency = App.next(settings, EmergencyActivity.class);
		((TextView) emergency.findViewById(R.id.mr_phone1)).setText("112");

		emergency.findViewById(R.id.add_num2).performClick();
		// add_num2 starts a contact pick on Phone.CONTENT_URI and waits for its result.
		ShadowActivity.IntentForResult pick = shadowOf(emergency).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Phone.CONTENT_URI, pick.intent.getData());
		Uri picked = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
		RoboCursor contact = new RoboCursor();
		contact.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		contact.setResults(new Object[][] {{"Kim", "010-1234-5678"}});
		// The cursor registered for the picked URI supplies the number. receiveResult then
		// delivers it, and it lands in the second field.
		shadowOf(emergency.getContentResolver()).setCursor(picked, contact);
		shadowOf(emergency).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("010-1234-5678", text(emergency, R.id.mr_phone2));

		shadowOf(emergency).clickMenuItem(R.id.menu_save);
		// Save returns to SettingActivity. A new EmergencyActivity reads the stored numbers back,
		// and the third field, which was never set, is empty.
		assertEquals(SettingActivity.class.getName(), App.started(emergency));
		EmergencyActivity again = Robolectric.setupActivity(EmergencyActivity.class);
		assertEquals("112", text(again, R.id.mr_phone1));
		assertEquals("010-1234-5678", text(again, R.id.mr_phone2));
		assertEquals("", text(again, R.id.mr_phone3));

		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back also starts SettingActivity.
		assertEquals(SettingActivity.class.getName(), App.started(again));
	}
}
