/*
 * Fetches weather for city names off the UI thread and hands each result to a MapWorldView as soon
 * as it is ready, between showing and hiding its progress bar. Cached weather is used when
 * present; otherwise it is loaded from the web, published and cached. The first exception stops
 * the loop and is shown as a toast at the end.
 */
package com.melvinex.liveweather;

import android.content.Context;
import android.os.AsyncTask;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.LocationGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;

import java.util.ArrayList;

public class LocationMeteoLoader extends AsyncTask<String, Meteo, ArrayList<Meteo>> {

    private Context context;
    private MapWorldView mapWorldView;
    private Exception exc = null;
    private String lang = "en";

    public LocationMeteoLoader(Context context, MapWorldView mapWorldView) {
        this.context = context;
        this.mapWorldView = mapWorldView;
        // The language code from resources is sent with every web request.
        lang = context.getString(R.string.code_lang);
    }

    @Override
    protected void onPreExecute() {
        mapWorldView.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(Meteo... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread once per publishProgress call.
        mapWorldView.publishMeteo(values);
    }

    @Override
    protected ArrayList<Meteo> doInBackground(String... params) {
        ArrayList<Meteo> result = new ArrayList<Meteo>();
        if (params.length > 0) {
            try {
                for (String city : params) {
                    GeoLocation location = LocationGrabber.getLocationFromCity(context, city);
                    // Check cache
                    if (Util.getMeteoFromCache(context, city, location) == null) {
                        // Load from web
                        Meteo meteo = WeatherGrabber.getMeteoFor(location, lang);
                        // A web result is kept only when the location also resolved; otherwise the
                        // city is skipped and nothing is published.
                        if (meteo != null && location != null) {
                            meteo.setCity(city);
                            result.add(meteo);
                            publishProgress(meteo);
                            // Cache data
                            Util.saveMeteoInCache(context, meteo, location);
                        }
                    } else {
                        // On a cache hit the cache is read a second time to get the value to
                        // publish.
                        publishProgress(Util.getMeteoFromCache(context, city, location));
                    }
                }
            } catch (Exception ex) {
                // Later cities are not loaded once an exception is caught.
                this.exc = ex;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Meteo> result) {
        mapWorldView.hideProgressBar();
        if (exc != null) {
            mapWorldView.displayToastError(exc);
        }
    }

}
