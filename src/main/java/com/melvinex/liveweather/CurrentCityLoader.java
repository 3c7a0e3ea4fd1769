/*
 * Loads weather for the device's current place and writes it into one of three home-screen widget
 * types. With a Location, doInBackground reverse-geocodes a city; without one, it falls back to
 * the last known city. If that city lacks coordinates, it is geocoded by name. The weather then
 * comes from cache, or from the web with the result cached. onPostExecute fills the RemoteViews
 * given through setRemoteViews, which must be called before the task ends, and pushes them to the
 * chosen widget provider.
 */
package com.melvinex.liveweather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.CityGrabber;
import com.melvinex.liveweather.location.LocationGrabber;
import com.melvinex.liveweather.location.WeatherGrabber;
import com.melvinex.liveweather.widget.ClockWidgetBig;
import com.melvinex.liveweather.widget.ForecastsWidgetBig;
import com.melvinex.liveweather.widget.WidgetSmall;

import java.util.Date;

public class CurrentCityLoader extends AsyncTask<Location, Void, Meteo> {

    private Context context;
    private String lang = "en";
    private RemoteViews remoteViews;
    /**
     * Selects the widget: 1 for the big clock, 2 for the small one and 3 for the big forecasts.
     * Any other value updates nothing.
     */
    private int mode;

    public CurrentCityLoader(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        lang = context.getString(R.string.code_lang);
    }

    public void setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    protected Meteo doInBackground(Location... params) {
        Meteo meteo = null;
        GeoLocation geo;
        // At least one argument must be passed, though it may be null.
        Location loc = params[0];
        if (loc != null) {
            geo = CityGrabber.getCityFromLocation(context, loc);
        } else {
            geo = Util.getLastKnownCity(context);
        }
        if (geo != null) {
            if (!geo.isLatAndLongPresent()) {
                geo = LocationGrabber.getLocationFromCity(context, geo.getLocationName());
            }
            // The lookup by name can return null, hence the second check; meteo then stays null.
            if (geo != null) {
                // Try to use cache if possible
                meteo = Util.getMeteoFromCache(context, geo.getLocationName(), geo);
                if (meteo == null) {
                    meteo = WeatherGrabber.getMeteoFor(geo, lang);
                    // Only a web result is saved; a cache hit is returned as is.
                    Util.saveMeteoInCache(context, meteo, geo);
                }
            }
        }
        return meteo;
    }

    @Override
    protected void onPostExecute(Meteo meteo) {
        Class<?> widget = null;
        // meteo is null when no city or weather was found, and it is still passed to updateWidget.
        if (mode == 1) {
            // Update widget
            ClockWidgetBig.updateWidget(context, remoteViews, meteo, new Date());
            widget = ClockWidgetBig.class;
        } else if (mode == 2) {
            // Update widget
            WidgetSmall.updateWidget(context, remoteViews, meteo, new Date());
            widget = WidgetSmall.class;
        } else if (mode == 3) {
            // Update widget
            ForecastsWidgetBig.updateWidget(context, remoteViews, meteo, new Date());
            widget = ForecastsWidgetBig.class;
        }
        if (widget != null) {
            // The service left these views to this load: hand them on, filled.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, widget), remoteViews);
        }
    }
}
