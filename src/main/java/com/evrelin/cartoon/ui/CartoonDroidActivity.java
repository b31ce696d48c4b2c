package com.evrelin.cartoon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher activity: hosts the catalogue grid. As the app's root it quits the app, so when it
 * finishes it stops the running fetch, saves the settings and history, and lets the data manager go.
 */
public class CartoonDroidActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new KumiCartoonDroidFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			KumiDataManager dataMgr = KumiDataManager.getInstance(getApplicationContext());
			dataMgr.cancelXmlParse();
			dataMgr.saveConfigBeforeQuit();
			dataMgr.destoryDataManager();
		}
	}
}
