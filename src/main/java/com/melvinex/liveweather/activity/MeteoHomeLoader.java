/*
 * Background task that turns a device Location into weather for MeteoActivity. doInBackground
 * resolves the city through CityGrabber, uses the cached Meteo if present, and otherwise fetches
 * one in the resource language, publishes it, then caches it. Display happens through
 * onProgressUpdate on the UI thread. onPostExecute hides the spinner and reports any stored
 * exception.
 */
package com.melvinex.liveweather.activity;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.CityGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;

public class MeteoHomeLoader extends AsyncTask<Location, Meteo, Meteo> {
	private MeteoActivity meteoActivity;
	private Exception exc;
	/**
	 * The "en" default is replaced in the constructor by the code_lang string.
	 */
	private String lang = "en";
	
	
	public MeteoHomeLoader(MeteoActivity meteoActivity) {
		this.meteoActivity = meteoActivity;
		lang = meteoActivity.getString(R.string.code_lang);
	}
	
	    @Override
	    protected void onPreExecute(){
	    	meteoActivity.showProgressBar();
	    	};
	    @Override
	    protected void onProgressUpdate(Meteo... values) {
	    	super.onProgressUpdate(values);
	    	meteoActivity.displayMeteo(values[0]);
	    }
	    @Override
	    protected Meteo doInBackground(Location... params) {
			 Meteo met = null;
			 // With no Location given, nothing is published and null is returned.
			 if (params.length > 0) {
				 Context ctx = meteoActivity.getApplicationContext(); 
				 try {
					 GeoLocation loc = CityGrabber.getCityFromLocation(ctx, params[0]);
					 met = Util.getMeteoFromCache(ctx,loc.getLocationName(), loc);
					 if (met == null) {
						 // Not cached: fetch it
						 met = WeatherGrabber.getMeteoFor(loc.getLocationName(), lang);
						 if (met != null) {
							 met.setLocation(loc);
						 }
						 // Published before the two cache writes, so the screen updates without
						 // waiting for them.
						 publishProgress(met);
						 // Caching
						 Util.saveMeteoInCache(ctx, met, loc);
	                     // Save relation city <-> Location
	                     Util.saveMeteoLocationInCache(ctx, met, loc);
					 } else {
						 // Cached
						 publishProgress(met);
					 }
				 } catch (Exception e) {
					 // Any exception, including one from the cache writes, is kept and reported
					 // later in onPostExecute on the UI thread.
					 exc = e;
				 }
			 }
	        return met;
	    }
	    @Override
	    protected void onPostExecute(Meteo result) {
	    	meteoActivity.hideProgressBar();
	    	if (exc != null) {
	    		meteoActivity.displayToastError(exc);
	    	}
	    }
}
