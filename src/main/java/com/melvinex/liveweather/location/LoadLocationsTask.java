/*
 * Loads raw location data in the background through Locations.loadRaw, then notifies Locations
 * listeners on the UI thread once loading has finished.
 */
package com.melvinex.liveweather.location;

import android.content.Context;
import android.os.AsyncTask;

import com.melvinex.liveweather.Locations;

public class LoadLocationsTask extends AsyncTask<Void, Void, Void> {

	private Context context;

	public LoadLocationsTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		Locations.loadRaw(context);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		Locations.notifyListeners();
	}
}
