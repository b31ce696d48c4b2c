/*
 * Opens the feedback form from settings and submits it twice: first empty, then with text holding
 * & and a full-width question mark. The test then checks that the server received only the second
 * text, unchanged, with no entry for the empty submit.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evrelin.cartoon.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTestBase {
	@Test
	public void feedbackTextReachesServerAndEmptySendsNothing() throws Exception {
		CartoonSettingsActivity settings = Robolectric.buildActivity(CartoonSettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_feedback_button_id).performClick();
		settings.findViewById(R.id.feedback_submit_button_id).performClick();
		((EditText) settings.findViewById(R.id.feedback_input_id)).setText("画面很好 & 声音小了？");
		settings.findViewById(R.id.feedback_submit_button_id).performClick();
		waitFor(() -> !server.m_Feedbacks.isEmpty());
		// feedback goes out in order, so an empty one would have come first
		assertEquals(Arrays.asList("画面很好 & 声音小了？"), server.m_Feedbacks);
	}
}
