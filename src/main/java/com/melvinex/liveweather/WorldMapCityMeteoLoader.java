/*
 * Loads the weather for a list of city names in the background and feeds each result to
 * MapWorldActivity as it arrives. For each city it resolves a location, tries the cache, and
 * otherwise fetches from WeatherGrabber and caches the result. The progress bar is shown before
 * the work and hidden afterwards. Any exception ends the loop and is shown as a toast at the end.
 */
package com.melvinex.liveweather;

import android.content.Context;
import android.os.AsyncTask;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.MapWorldActivity;
import com.melvinex.liveweather.location.LocationGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;

import java.util.ArrayList;

public class WorldMapCityMeteoLoader extends AsyncTask<String, Meteo, ArrayList<Meteo>> {

    /**
     * Used from the UI-thread callbacks and, for its application context, from the background
     * thread.
     */
    private MapWorldActivity mapWorldActivity;

    // Erreur survenue pendant le chargement
    private Exception exc = null;

    // The lang
    private String lang = "en";

    /**
     * The language code comes from a resource and is passed to WeatherGrabber for every city.
     */
    public WorldMapCityMeteoLoader(MapWorldActivity mapWorldActivity) {
        this.mapWorldActivity = mapWorldActivity;
        this.lang = mapWorldActivity.getString(R.string.code_lang);
    }

    @Override
    protected void onPreExecute() {
        mapWorldActivity.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(Meteo... values) {
        super.onProgressUpdate(values);
        mapWorldActivity.publishMeteo(values);
    }

    @Override
    protected ArrayList<Meteo> doInBackground(String... cityNames) {
        ArrayList<Meteo> result = new ArrayList<Meteo>();
        if (cityNames.length > 0) {
            Context ctx = mapWorldActivity.getApplicationContext();
            try {
                // Boucle sur les villes
                for (String place : cityNames) {
                    // Coordonnées
                    GeoLocation location = LocationGrabber.getLocationFromCity(ctx, place);
                    // The cache lookup is given the resolved location, which may be null.
                    Meteo meteo = Util.getMeteoFromCache(ctx, place, location);
                    if (meteo==null) {
                        meteo = WeatherGrabber.getMeteoFor(location, lang);
                        // Only fresh results with a known location are named, collected, published
                        // and cached; others are dropped without an error.
                        if ((meteo != null) && (location!=null)) {
                            // Ajout à la liste des meteos
                            meteo.setCity(place);
                            // The returned list only ever holds freshly fetched weather, never
                            // cached entries.
                            result.add(meteo);
                            // Publish d'une nouvelle meteo
                            publishProgress(meteo);
                            // Enregistre en cache la meteo
                            Util.saveMeteoInCache(ctx, meteo, location);
                        }
                    } else {
                        // Publish de la meteo en cache
                        publishProgress(Util.getMeteoFromCache(ctx, place, location));
                    }
                }
            } catch (Exception e) {
                // The first failure stops the loop, so the remaining cities are skipped.
                this.exc=e;
            }
        }
        // Partial results are returned even when an exception was stored.
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Meteo> result) {
        mapWorldActivity.hideProgressBar();
        if (this.exc!=null){
            // Affichage de l'erreur
            mapWorldActivity.displayToastError(this.exc);
        }
    }

}
