/*
 * Opens a cartoon's details page from the grid and checks its texts, its episode page buttons and
 * its navigation buttons. Page buttons carry ids from 1000 and episode buttons ids from 10000. The
 * hdpi qualifier fixes the density at which the page buttons' text size is compared with its
 * dimension resource.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.evrelin.cartoon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class DetailsTest extends AppTestBase {
	@Test
	@Config(qualifiers = "hdpi")
	public void gridTapOpensDetailsWithEpisodePages() throws Exception {
		CartoonDroidActivity droid = startApp().get();
		CartoonIntroductionActivity details = openDetails(droid, 2);
		// turning the screen re-creates the page, which keeps its cartoon
		details = Robolectric.buildActivity(CartoonIntroductionActivity.class, details.getIntent()).setup().recreate().get();
		assertEquals("海底小队", text(details.findViewById(R.id.introduction_title_id)));
		assertEquals("更新至125集", text(details.findViewById(R.id.introduction_upgradeto_id)));
		assertTrue(text(details.findViewById(R.id.introduction_infos_id)).contains("类型：科普"));
		assertTrue(text(details.findViewById(R.id.introduction_infos_id)).contains("适合年龄：全部"));
		assertEquals("海底小队：科普题材的动画片，共125集。", text(details.findViewById(R.id.introduction_desc_id)));
		// 125 episodes in pages of 60 make three page buttons, 1000 to 1002, labelled 1-60, 61-120
		// and 121-125, so id 1003 does not exist.
		assertNull(details.findViewById(1003));
		Button lastPage = (Button) details.findViewById(1002);
		assertEquals("1-60", ((Button) details.findViewById(1000)).getText().toString());
		assertEquals("121-125", lastPage.getText().toString());
		assertEquals(details.getResources().getDimension(R.dimen.introduction_catgory_text_font), lastPage.getTextSize(), 0.01f);
		lastPage.performClick();
		assertTrue(lastPage.isSelected());
		int iVisible = 0;
		// Sixty episode buttons exist, but on the last page only five stay visible, and the fifth,
		// 10004, carries episode 125's label.
		for (int i = 0; i < 60; i++) {
			if (details.findViewById(10000 + i).getVisibility() == View.VISIBLE) {
				iVisible++;
			}
		}
		assertEquals(5, iVisible);
		assertEquals("第125集", ((Button) details.findViewById(10004)).getText().toString());

		// an update count of "0" hides the label
		details = openDetails(droid, 1);
		assertEquals("森林音乐会", text(details.findViewById(R.id.introduction_title_id)));
		assertEquals(View.GONE, details.findViewById(R.id.introduction_upgradeto_id).getVisibility());
		details.findViewById(R.id.introduction_view_search_id).performClick();
		startNext(details, KumiSearchActivity.class);
		details.findViewById(R.id.introduction_view_settings_id).performClick();
		startNext(details, CartoonSettingsActivity.class);
		details.findViewById(R.id.introduction_home_button_id).performClick();
		Intent home = shadowOf(details).getNextStartedActivity();
		assertEquals(CartoonDroidActivity.class.getName(), home.getComponent().getClassName());
		// Home returns to the launcher with CLEAR_TOP and finishes the details page.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(details.isFinishing());
	}

	static CartoonIntroductionActivity openDetails(CartoonDroidActivity droid, int position) {
		GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		// The position is passed as the item id as well.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return startNext(droid, CartoonIntroductionActivity.class);
	}
}
