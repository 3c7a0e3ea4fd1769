/*
 * Fetches weather for one GeoLocation off the UI thread on behalf of a MeteoActivity. onPreExecute
 * shows the progress bar. doInBackground fills in coordinates from the city name when they are
 * missing, tries the cache, and otherwise downloads and caches the data. The result reaches the
 * screen through publishProgress, not onPostExecute, which only hides the bar and shows any stored
 * exception as a toast.
 */
package com.melvinex.liveweather.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.location.LocationGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;

public class CityMeteoLoader extends AsyncTask<GeoLocation, Meteo, Meteo> {
	private Exception exc = null;
	private MeteoActivity meteoActivity;
	private String lang ="en";
	
	public CityMeteoLoader(MeteoActivity meteoActivity){
		this.meteoActivity = meteoActivity;
		this.lang = meteoActivity.getString(R.string.code_lang);
	}
	
	@Override
	protected void onPreExecute() {
		meteoActivity.showProgressBar();
	}
	
	@Override
	protected void onProgressUpdate(Meteo... values) {
		super.onProgressUpdate(values);
		meteoActivity.displayMeteo(values[0]);
	}

	@Override
	protected Meteo doInBackground(GeoLocation... params) {
		Meteo meteo = null;
		// With no argument the task returns null, hides the bar and shows no error.
		if (params.length <= 0) {
			return null;
		}
		Context context = meteoActivity.getApplicationContext();
		try {
			GeoLocation location = params[0];
			if (!location.isLatAndLongPresent()) {
				location = LocationGrabber.getLocationFromCity(context, location.getLocationName());
			}
			meteo = Util.getMeteoLocationFromCache(context, location, Util.FORCE_REFRESH_CACHE);
			if (meteo == null) {
				meteo = WeatherGrabber.getMeteoFor(location, lang);
				// The data is published before it is saved, so a failing cache write still leaves
				// the fresh data on screen while the exception is recorded for the toast.
				publishProgress(meteo);
				Util.saveMeteoLocationInCache(context, meteo, location);
			} else {
				publishProgress(meteo);
			}
		} catch (Exception e) {
			this.exc = e;
			meteo = null;
		}
		return meteo;
	}

	@Override
	protected void onPostExecute(Meteo result) {
		this.meteoActivity.hideProgressBar();
		if (exc != null) {
			meteoActivity.displayToastError(exc);
		}
	}

}
