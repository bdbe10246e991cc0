/*
 * Checks that MainActivity shows one button per listed screen, in the list's order, and that each
 * button starts its screen, which then shows some content.
 */
package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenEachScreenWithItsLayout() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		List<Class<? extends Activity>> screens = Arrays.asList(WifiActivity.class, LiveActivity.class,
				PlaybackActivity.class, DownloadActivity.class, SettingActivity.class, WifiSettingActivity.class);
		assertEquals(screens.size(), buttons.getChildCount());
		for (int i = 0; i < screens.size(); i++) {
			((Button) buttons.getChildAt(i)).performClick();
			Activity screen = App.next(main, screens.get(i));
			// Non-empty content shows that the screen set a layout when it was created.
			assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
