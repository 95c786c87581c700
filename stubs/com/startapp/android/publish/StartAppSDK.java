/*
 * Stand-in for the StartApp ad SDK, an outside ad service that is not rebuilt here. It has only
 * the member that the app calls and shows no ad.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static void init(Activity activity, String appId, boolean returnAds) {
	}
}
