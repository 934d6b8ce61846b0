/*
 * Tests SettingsActivity under Robolectric by clicking its rows and checking the started intent,
 * the feedback page address, the gesture row's visibility and the cleared preferences. The @After
 * step clears the server property, which only the feedback test sets.
 */
package com.search.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;


import com.example.utils.IpConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void clearServer() {
		System.clearProperty(IpConfig.SERVER_PROPERTY);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void feedbackRowOpensFeedbackPage() {
		// This test starts no server; it only reads the URL the WebView was told to load.
		System.setProperty(IpConfig.SERVER_PROPERTY, "http://127.0.0.1:9");
		context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("Login_UID", "u1").putString("Login_TOKEN", "t1").commit();
		SettingsActivity activity = open();
		activity.findViewById(R.id.setting_rel6).performClick();
		// Robolectric records the intent instead of launching it. The test then hands the intent
		// to a FeedbackWebActivity, which loads its "url" extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackWebActivity.class.getName(), intent.getComponent().getClassName());

		FeedbackWebActivity page = Robolectric.buildActivity(FeedbackWebActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.webView);
		// The expected address is the /web/ address built on the property, with the stored uid and
		// token appended as user_id and token.
		assertEquals("http://127.0.0.1:9/web/feedback?user_id=u1&token=t1",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void gestureToggleShowsAndHidesGestureRow() {
		SettingsActivity activity = open();
		View row = activity.findViewById(R.id.setting_rel3);
		// The row starts hidden, and each toggle tap flips it, so two taps bring it back to GONE.
		assertEquals(View.GONE, row.getVisibility());
		activity.findViewById(R.id.gesture_toggle).performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		activity.findViewById(R.id.gesture_toggle).performClick();
		assertEquals(View.GONE, row.getVisibility());
	}

	@Test
	public void logoutClearsPrefsAndCloses() {
		// Each file first gets a key, so an empty file afterwards proves that logout cleared it.
		for (String name : new String[] { "userInfo", "otherinfo", "expertmicro" }) {
			context().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("k", "v").commit();
		}
		SettingsActivity activity = open();
		activity.findViewById(R.id.quit_login).performClick();
		for (String name : new String[] { "userInfo", "otherinfo", "expertmicro" }) {
			assertTrue(name, context().getSharedPreferences(name, Context.MODE_PRIVATE).getAll().isEmpty());
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesScreen() {
		SettingsActivity activity = open();
		activity.findViewById(R.id.setting_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
