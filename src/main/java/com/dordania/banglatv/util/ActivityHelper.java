package com.dordania.banglatv.util;

import android.app.Activity;

/**
 * Hooks that MainActivity calls at the end of onCreate, init first. Nothing in the app asks more
 * of them, so they do nothing.
 */
public final class ActivityHelper {

	public static void init(Activity activity) {
	}

	public static void start(Activity activity) {
	}
}
