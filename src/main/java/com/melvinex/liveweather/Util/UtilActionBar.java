package com.melvinex.liveweather.Util;

import android.content.Context;
import android.content.Intent;

import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.activity.PreferencesActivity;
import com.melvinex.liveweather.activity.WorldMeteoActivity;

/**
 * Action bar utility
 */
public class UtilActionBar {

	/**
	 * Method to create an intent for home
	 */
	public static Intent createHomeIntent(Context context) {
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
		// a new copy.
		Intent intent = new Intent(context, MeteoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		return intent;
	}
	
	/**
	 * Method to create an intent for world
	 */
	public static Intent createWorldIntent(Context context) {
		// As with home, a running world screen is reused rather than duplicated.
		Intent intent = new Intent(context, WorldMeteoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		return intent;
	}
	
	/**
	 * Method to create an intent for preferences
	 */
	public static Intent createPreferencesIntent(Context context) {
		// As with home, a running preferences screen is reused rather than duplicated.
		Intent intent = new Intent(context, PreferencesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		return intent;
	}
}
