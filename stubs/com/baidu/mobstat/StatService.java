/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat), which no registry serves: it holds
 * only the members that the app calls, and records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
