/*
 * Fetches weather for a list of city names off the UI thread and hands each result to a
 * MapCountryView as soon as it is ready. The view's progress bar is shown before the work and
 * hidden after it. Each city is resolved to a location and served from cache when present;
 * otherwise it is loaded from the web and then cached. An exception stops the loop and is reported
 * as a toast once the task ends.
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

public class CitiesMapMeteoLoader extends AsyncTask<String, Meteo, ArrayList<Meteo>> {

    private Context context;
    private MapCountryView mapCountryView;
    private Exception exc = null;
    private String lang = "en";

    public CitiesMapMeteoLoader(Context mContext, MapCountryView mapCountryView) {
        this.context = mContext;
        this.mapCountryView = mapCountryView;
        // The language code comes from resources and is passed to every web request.
        lang = mContext.getString(R.string.code_lang);
    }

    @Override
    protected void onPreExecute() {
        mapCountryView.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(Meteo... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread for each publishProgress call, so the view receives the cities one
        // at a time.
        mapCountryView.publishMeteo(values);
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
                        // A null web result is skipped, so nothing is published or cached for that
                        // city.
                        if (meteo != null) {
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
                // The first exception ends the loop, leaving the later cities unloaded; the error
                // is kept for onPostExecute.
                this.exc = ex;
            }
        }
        // Holds only the cities loaded from the web; onPostExecute does not read it.
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Meteo> result) {
        mapCountryView.hideProgressBar();
        if (exc != null) {
            mapCountryView.displayToastError(exc);
        }
    }
}
