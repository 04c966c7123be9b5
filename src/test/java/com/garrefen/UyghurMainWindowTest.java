/*
 * Tests the app's main window under Robolectric. The note about big screens shows on the default
 * small screen and is gone on a 1300 by 900 dp screen. The activate button starts the system input
 * method settings, and the select button raises no toast when the picker is there.
 * selectInputMethod shows the not-possible message when no input method manager can be had.
 */
package com.garrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.view.View;

import com.myinput.ime.hawen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UyghurMainWindowTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void mainWindowShowsTheNoteOnASmallScreenAndItsButtonsWork() {
		UyghurMainWindow window = Robolectric.setupActivity(UyghurMainWindow.class);
		assertEquals(View.VISIBLE, window.findViewById(R.id.useonlybigscreen_id).getVisibility());
		window.findViewById(R.id.uyghur_activate_btn_id).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		window.findViewById(R.id.uyghur_select_btn_id).performClick();
		// A toast here would mean the picker could not be reached, as in the last test.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	@Config(qualifiers = "w1300dp-h900dp-mdpi")
	public void noteIsHiddenOnALargeScreen() {
		UyghurMainWindow window = Robolectric.setupActivity(UyghurMainWindow.class);
		assertEquals(View.GONE, window.findViewById(R.id.useonlybigscreen_id).getVisibility());
	}

	@Test
	public void withoutAPickerSelectShowsAToast() {
		UyghurMainWindow.selectInputMethod(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				// Null for the input method service, with every other name passed through,
				// imitates a context without an input method manager.
				return INPUT_METHOD_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		});
		assertEquals(app.getString(R.string.not_possible_im_picker), ShadowToast.getTextOfLatestToast());
	}
}
