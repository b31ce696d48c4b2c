/*
 * Runs a settings screen with three tabs (viewing configuration, feedback and about), all driven
 * by one shared click listener. onCreate reads the stored age and episode-limit settings from
 * KumiDataManager and attaches the listener to every button. It also collects the tab buttons, the
 * tab layouts and each group of option buttons into lists, and a button's position in its list is
 * the index the listener passes on. The set* helpers move the selected state from the old index to
 * the new one, and the two viewing helpers also write the new value back through KumiDataManager.
 * Feedback text is posted through the same manager, and the home button returns to
 * CartoonDroidActivity and closes this screen.
 */
package com.evrelin.cartoon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;

import java.util.ArrayList;

public class CartoonSettingsActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG 				= "CartoonSettingsActivity";
	/**
	 * Tab buttons; index 0 is video config, 1 is feedback and 2 is about, and m_SubLayouts must be
	 * added in the same order because setCurrentView indexes both lists with one value.
	 */
	private ArrayList<Button> m_NavButtons			= new ArrayList<Button>();
	/**
	 * Position in this list equals the stored limit value, so it holds indexes 0 to 5.
	 */
	private ArrayList<Button> m_VideoLimitButtons			= new ArrayList<Button>();
	/**
	 * Position in this list equals the stored age value, so it holds indexes 0 to 2.
	 */
	private ArrayList<Button> m_VideoAgeButtons 			= new ArrayList<Button>();
	private ArrayList<View>		m_SubLayouts 		= new ArrayList<View>();
	private EditText m_FeedbackText					= null;
	/**
	 * Starts at 0 to match the video config tab button that onCreate marks selected.
	 */
	private int		m_iCurrentView 					= 0;
	private int		m_iVideoLimitSettings			= 0;
	private int		m_iVideoAgesSettings			= 0;
	/**
	 * Taken from the "Launcher" intent extra in onCreate; ACTIVITY_LAUNCHED_BY_LIST is used when
	 * the extra is absent.
	 */
	private int		m_iLauncher						= KumiDefine.ACTIVITY_LAUNCHED_BY_LIST;
	
	/**
	 * Each case records an analytics event, then turns the button id into the list index the
	 * helper methods expect; for example, the "two" limit button passes 2, the third entry of
	 * m_VideoLimitButtons.
	 */
	View.OnClickListener m_OnButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_video_config_button_id:
				StatService.onEvent(CartoonSettingsActivity.this, "SETTINGS_VIDEOCONFIG", "设置页观看设置选中事件");
				setCurrentView(0);
				break;
				
			case R.id.settings_feedback_button_id:
				StatService.onEvent(CartoonSettingsActivity.this, "SETTINGS_FEEDBACK", "设置页反馈选中事件");
				setCurrentView(1);
				break;
				
			case R.id.settings_about_button_id:
				StatService.onEvent(CartoonSettingsActivity.this, "SETTINGS_ABOUT", "设置页关于选中事件");
				setCurrentView(2);
				break;
			case R.id.video_config_nolimit_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDEOCONFIG_FIST", "设置页观看无限制选中事件");
				setVideoLimitConfigure(0);
				break;
			case R.id.video_config_onlyone_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDEOCONFIG_SECOND", "设置页观看1集选中事件");
				setVideoLimitConfigure(1);
				break;
			case R.id.video_config_two_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDOECONFIG_THIRD", "设置页观看2集选中事件");
				setVideoLimitConfigure(2);
				break;
			case R.id.video_config_three_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDEOCONFIG_FOURTH", "设置页观看3集选中事件");
				setVideoLimitConfigure(3);
				break;
			case R.id.video_config_four_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDEOCONFIG_FIFTH", "设置页观看4集选中事件");
				setVideoLimitConfigure(4);
				break;
			case R.id.video_config_five_btn_id:
				StatService.onEvent(CartoonSettingsActivity.this, "VIDEOCONFIG_SIXTH", "设置页观看5集选中事件");
				setVideoLimitConfigure(5);
				break;
			// The age buttons change the setting without recording an analytics event.
			case R.id.video_config_all_btn_id:
				setVideoAgeConfigure(0);
				break;
			case R.id.video_config_preschool_btn_id:
				setVideoAgeConfigure(1);
				break;
			case R.id.video_config_school_btn_id:
				setVideoAgeConfigure(2);
				break;
			case R.id.settings_home_button_id:
				Intent 	intent = new Intent(getApplicationContext(), com.evrelin.cartoon.ui.CartoonDroidActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
				// CartoonDroidActivity in the task, and finish() closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.feedback_submit_button_id:
				StatService.onEvent(CartoonSettingsActivity.this, "FEEDBACK_SUBMIT", "反馈提交按钮事件");
				postFeedbacksToKumi();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cartoon_settings_layout);
		
		// The stored settings must be read before the button lists are built, because they are
		// used as list indexes further down.
		KumiDataManager dataManager = KumiDataManager.getInstance(getApplicationContext());
		m_iVideoAgesSettings = dataManager.getVideoAgeConfig();
		m_iVideoLimitSettings = dataManager.getVideoLimitConfig();
		
		Intent intent = getIntent();			
		m_iLauncher = intent.getIntExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
		
		Button btn = (Button) findViewById(R.id.settings_home_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		
		btn = (Button) findViewById(R.id.settings_video_config_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		// Only the first tab starts selected, which agrees with m_iCurrentView being 0.
		btn.setSelected(true);
		m_NavButtons.add(btn);
	
		btn = (Button) findViewById(R.id.settings_feedback_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_NavButtons.add(btn);
		
		btn = (Button) findViewById(R.id.settings_about_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_NavButtons.add(btn);
		
		btn = (Button) findViewById(R.id.feedback_submit_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		
		m_FeedbackText = (EditText)findViewById(R.id.feedback_input_id);
		
		// Layouts are added in tab order so index n shows the content for tab button n.
		LinearLayout layout = (LinearLayout) findViewById(R.id.video_config_layout_id);
		m_SubLayouts.add(layout);
		
		layout = (LinearLayout) findViewById(R.id.feedback_layout_id);
		m_SubLayouts.add(layout);
		
		RelativeLayout RLayout = (RelativeLayout) findViewById(R.id.about_kumi_text_id);
		m_SubLayouts.add(RLayout);

		btn = (Button) findViewById(R.id.video_config_nolimit_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_onlyone_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_two_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_three_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_four_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_five_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoLimitButtons.add(btn);
		
		// The stored limit must be 0 to 5; any other value makes get throw
		// IndexOutOfBoundsException.
		m_VideoLimitButtons.get(m_iVideoLimitSettings).setSelected(true);
			
		btn = (Button) findViewById(R.id.video_config_all_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoAgeButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_preschool_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoAgeButtons.add(btn);
		
		btn = (Button) findViewById(R.id.video_config_school_btn_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		m_VideoAgeButtons.add(btn);
		
		// The stored age setting must be 0 to 2 for the same reason.
		m_VideoAgeButtons.get(m_iVideoAgesSettings).setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Paired with StatService.onPause in onPause so the analytics library can track time on
		 // this screen.
		 StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Empty input posts nothing, and the text field is left as it is after posting.
	 */
	private void postFeedbacksToKumi() {
		String strText = m_FeedbackText.getText().toString();
		if (strText.length() > 0) {
			KumiDataManager dataManager = KumiDataManager.getInstance(getApplicationContext());
			dataManager.postFeedbacksToKumi(strText);
		}
	}
	
	/**
	 * Choosing the current value does nothing, so no redundant save happens; otherwise the old
	 * button is deselected before the index changes.
	 */
	private void setVideoAgeConfigure(int newConfig) {
		if (newConfig != m_iVideoAgesSettings) {
			m_VideoAgeButtons.get(m_iVideoAgesSettings).setSelected(false);
			m_iVideoAgesSettings = newConfig;
			m_VideoAgeButtons.get(m_iVideoAgesSettings).setSelected(true);
			KumiDataManager dataManager = KumiDataManager.getInstance(getApplicationContext());
			dataManager.setVideoAgeConfig(m_iVideoAgesSettings);
		}
	}
	
	private void setVideoLimitConfigure(int newConfig) {
		if (newConfig != m_iVideoLimitSettings) {
			m_VideoLimitButtons.get(m_iVideoLimitSettings).setSelected(false);
			m_iVideoLimitSettings = newConfig;
			m_VideoLimitButtons.get(m_iVideoLimitSettings).setSelected(true);
			KumiDataManager dataManager = KumiDataManager.getInstance(getApplicationContext());
			dataManager.setVideoLimitConfig(m_iVideoLimitSettings);
		}
	}
	
	/**
	 * The old layout is set to GONE rather than INVISIBLE so it takes no space while the new one
	 * is shown.
	 */
	private void setCurrentView(int newViewId) {
		if (newViewId != m_iCurrentView) {
			m_NavButtons.get(m_iCurrentView).setSelected(false);
			m_SubLayouts.get(m_iCurrentView).setVisibility(View.GONE);
			m_iCurrentView = newViewId;
			m_NavButtons.get(m_iCurrentView).setSelected(true);
			m_SubLayouts.get(m_iCurrentView).setVisibility(View.VISIBLE);
		}
	}
}
