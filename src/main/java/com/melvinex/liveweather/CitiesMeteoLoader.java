/*
 * Fetches weather for a list of city names in the background and feeds each result to a
 * ListCitiesActivity as it arrives, between showing and hiding its progress bar. For each city the
 * location is resolved, and the cache is used when it holds data; otherwise the weather is loaded
 * from the web and cached. A city whose web load yields nothing is still published, as a marked
 * placeholder. The first exception stops the loop and is shown as a toast at the end.
 */
package com.melvinex.liveweather;

import android.content.Context;
import android.os.AsyncTask;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.ListCitiesActivity;
import com.melvinex.liveweather.location.LocationGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;

import java.util.ArrayList;

public class CitiesMeteoLoader extends AsyncTask<String, Meteo, ArrayList<Meteo>> {

    private ListCitiesActivity listCitiesActivity;
    private Exception exc = null;
    private String lang = "en";

    public CitiesMeteoLoader(ListCitiesActivity listCitiesActivity) {
        this.listCitiesActivity = listCitiesActivity;
        // The language code comes from the activity's resources and is sent with every web
        // request.
        lang = listCitiesActivity.getString(R.string.code_lang);
    }

    @Override
    protected void onPreExecute() {
        listCitiesActivity.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(Meteo... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread once per publishProgress call.
        listCitiesActivity.publishMeteo(values);
    }

    @Override
    protected ArrayList<Meteo> doInBackground(String... params) {
        ArrayList<Meteo> result = new ArrayList<Meteo>();
        if (params.length > 0) {
            // The background work uses the application context rather than the activity.
            Context ctx = listCitiesActivity.getApplicationContext();
            try {
                for (String city : params) {
                    GeoLocation location = LocationGrabber.getLocationFromCity(ctx, city);
                    // Check cache
                    if (Util.getMeteoFromCache(ctx, city, location) == null) {
                        // Load from web
                        Meteo meteo = WeatherGrabber.getMeteoFor(location, lang);
                        if (meteo != null) {
                            meteo.setCity(city);
                            result.add(meteo);
                            publishProgress(meteo);
                            // Cache data
                            Util.saveMeteoInCache(ctx, meteo, location);
                        } else {
                            // Permet de ne pas retenter à chaque fois une ville en erreur
                            Meteo meteoInError = new Meteo(city, null, null);
                            // The placeholder has no location or data, only the city name and the
                            // error flag.
                            meteoInError.setCityInError(true);
                            publishProgress(meteoInError);
                        }
                    } else {
                        // On a cache hit the cache is read again to get the value to publish.
                        publishProgress(Util.getMeteoFromCache(ctx, city, location));
                    }
                }
            } catch (Exception ex) {
                // The first exception stops the loop, so later cities get neither data nor a
                // placeholder.
                this.exc = ex;
            }
        }
        // Holds web loads only; onPostExecute ignores it.
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Meteo> result) {
        listCitiesActivity.hideProgressBar();
        if (exc != null) {
            listCitiesActivity.displayToastError(exc);
        }
    }
}
