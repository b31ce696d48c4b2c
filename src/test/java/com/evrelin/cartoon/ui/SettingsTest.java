/*
 * Checks that clicking a settings tab selects it and shows its panel while the others are
 * deselected and gone, and that home opens the grid activity with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes settings.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evrelin.cartoon.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {
	@Test
	public void tabsSwitchPanelsAndHomeReturnsToGrid() {
		CartoonSettingsActivity settings = Robolectric.buildActivity(CartoonSettingsActivity.class).setup().get();
		int[] tabs = { R.id.settings_video_config_button_id, R.id.settings_feedback_button_id, R.id.settings_about_button_id };
		int[] panels = { R.id.video_config_layout_id, R.id.feedback_layout_id, R.id.about_kumi_text_id };
		// The order 0, 1, 2, 0 visits every tab and returns to the first, so reselecting a tab is
		// checked too.
		for (int shown : new int[] { 0, 1, 2, 0 }) {
			settings.findViewById(tabs[shown]).performClick();
			for (int i = 0; i < 3; i++) {
				assertEquals(i == shown, settings.findViewById(tabs[i]).isSelected());
				assertEquals(i == shown ? View.VISIBLE : View.GONE, settings.findViewById(panels[i]).getVisibility());
			}
		}
		settings.findViewById(R.id.settings_home_button_id).performClick();
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(CartoonDroidActivity.class.getName(), home.getComponent().getClassName());
		// A bit test, since other flags may be set as well.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(settings.isFinishing());
	}
}
