package com.evrelin.cartoon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the details page of the item that the launching intent names.
 */
public class CartoonIntroductionActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new KumiCartoonIntroductionFragment(getIntent())).commit();
		}
	}
}
