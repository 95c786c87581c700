/*
 * Stand-in for Vitamio's library check. The stand-in player plays through the platform's player,
 * which has no native libraries to unpack, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
