package com.priterel.kistvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
			assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
