package com.melvinex.liveweather.Util;

import android.content.Context;

public class InfosWrapper {

	/**
	 * Method to rate application on Google Play
	 */
	public static void rate(Context context) {
		// Any non-null name passes the guard in launchMarketLink. The store page it opens is fixed
		// inside that method.
		UtilInfos.launchMarketLink(context,
				"android.support.compat");
	}

	/**
	 * Method to search other applications
	 */
	public static void otherApps(Context context) {
		UtilInfos.searchMarketLink(context);
	}

	/**
	 * Method to know if the app is build for Google project
	 */
	public static boolean isGoogle() {
		return true;
	}

	/**
	 * Method to know if app is Google Pro
	 */
	public static boolean isGooglePro() {
        return false;
	}
}
