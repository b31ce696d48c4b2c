/*
 * Puts the search page fragment, built from the launching intent, in the content area; after
 * re-creation the fragment manager restores the existing one instead.
 */
package com.evrelin.cartoon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the search page.
 */
public class KumiSearchActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new KumiSearchFragment(getIntent())).commit();
		}
	}
}
