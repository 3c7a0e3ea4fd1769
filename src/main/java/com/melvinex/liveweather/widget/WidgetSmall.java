/*
 * Drives a small home-screen weather widget that shows the city, condition, temperature and icon
 * of the current conditions. It keeps its own cache, timestamp and LOADING flag, separate from
 * those of ForecastsWidgetBig. A repeating alarm broadcast, or a system update, starts
 * UpdateService. The service fills the views from the cache while it is fresh, or else starts a
 * CurrentCityLoader with the last known location and does not push views until updateWidget clears
 * LOADING.
 */
package com.melvinex.liveweather.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.RemoteViews;

import com.melvinex.liveweather.CurrentCityLoader;
import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.activity.MeteoActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WidgetSmall extends AppWidgetProvider {

	/**
	 * Threshold passed with lastUpdate to Util.isLastUpdateOufOfDate, which decides its unit.
	 */
	private static final int OUT_OF_DATE = 30;
	// Cache the last meteo so we can reconstruct any view state between random updates
	private static Meteo lastMeteo;
	/**
	 * Changed only by updateWidget calls that pass a date, so cache rebuilds keep the original
	 * age.
	 */
	private static Date lastUpdate;
	/**
	 * Action of the alarm broadcast that onReceive turns into a service start.
	 */
	public static final String SMALL_WIDGET_UPDATE = "com.app.liveweatherlite.widget.WidgetSmall.SMALL_WIDGET_UPDATE";
	/**
	 * Set by loadCurrentMeteo when a loader starts and cleared by updateWidget; it blocks both new
	 * loads and pushes in onStart.
	 */
	public static boolean LOADING = false;
	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This matches the alarm from onEnabled because createUpdateIntent yields an equal
		// PendingIntent.
		alarmManager.cancel(createUpdateIntent(context));
		
	}
	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		// First broadcast one second from now, then every 1000 ms, on the wall clock without
		// waking the device.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000, createUpdateIntent(context));
	}
	
	private PendingIntent createUpdateIntent(Context context) {
		// A fixed request code and action let onEnabled and onDisabled address the same alarm.
		return PendingIntent.getBroadcast(context, 0, new Intent(SMALL_WIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// super keeps the standard widget callbacks working before the custom action is checked.
		super.onReceive(context, intent);
		if(SMALL_WIDGET_UPDATE.equals(intent.getAction())) {
			context.startService(new Intent(context, UpdateService.class));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Ids are not used; the push in UpdateService covers all instances.
		context.startService(new Intent(context, UpdateService.class));
	}
	
	public static class UpdateService extends Service {
		
		
		@Override
		public void onStart(Intent intent, int startId) {
			// Build the widget update for today
			RemoteViews updateViews = buildUpdate(UpdateService.this);
			// Not pushed while a load runs: the widget keeps what it shows, and the loader pushes
			// the same RemoteViews object filled.
			Intent activityIntent = new Intent(UpdateService.this, MeteoActivity.class);

			// Push update for this widget to the home screen
			PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Attached even when buildUpdate handed this object to a loader.
			updateViews.setOnClickPendingIntent(R.id.fastmeteoWidget, pendingIntent);

			ComponentName thisWidget = new ComponentName(UpdateService.this, WidgetSmall.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(UpdateService.this);
			if (!LOADING) {
				// Pushing by ComponentName updates every instance of this provider.
				manager.updateAppWidget(thisWidget, updateViews);
			}
			// Stops only if no newer start arrived meanwhile.
			stopSelf(startId);

		}


		/**
		 * Build the widget views from the cached meteo, or start loading
		 * the current meteo when the cache is missing or out of date.
		 */
		private RemoteViews buildUpdate(Context context) {           
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
			Meteo meteo = lastMeteo;

			// Reload on an empty cache, missing current conditions or an old timestamp.
			if (meteo == null || meteo.getCurrentConditions() == null || Util.isLastUpdateOufOfDate(lastUpdate, OUT_OF_DATE)) {
				// 2 is passed unchanged to CurrentCityLoader.
				loadCurrentMeteo(context, updateViews, 2);
			} else {
				updateWidget(context, updateViews, meteo, null);
			}
			
			return updateViews;
		}

		@Override
		public IBinder onBind(Intent intent) {
			// We don't need to bind to this service
			return null;
		}
	}
	
	/**
	 * Clears LOADING on every call, then fills the views and caches a non-null meteo.
	 */
	public static void updateWidget( Context context,RemoteViews updateViews, Meteo meteo, Date lastupdate1){
		LOADING = false;
		if(lastupdate1 != null){
			lastUpdate = lastupdate1;
		}
		HashMap<String, String> mapColors = Util.getColorsFromPreferences(context);
        // Throws if the stored textColor is missing or not a valid color string.
        int mainColor = Color.parseColor(mapColors.get("textColor"));
		if(meteo != null){

			lastMeteo = meteo;
			String city = meteo.getCity();
			updateViews.setTextViewText(R.id.city, city);
			updateViews.setTextColor(R.id.city, mainColor);
			float cityTextSize = 23.0f;
			// A city name over 10 characters starts from 21 instead of 23 before Util.getTextSize
			// adjusts it.
			if(city != null && city.length() > 10){
				cityTextSize = 21.0f;
				cityTextSize = Util.getTextSize(city, cityTextSize);
			}
			updateViews.setFloat(R.id.city, "setTextSize", cityTextSize);
			CurrentConditions currentConditions = meteo.getCurrentConditions();
			if(currentConditions != null){
			    updateViews.setTextViewText(R.id.condition, currentConditions.getCondition());
			    updateViews.setTextColor(R.id.condition,  Color.parseColor( mapColors.get("secondTextColor")));
                // Unlike the big widget, this shows the temperature through
                // getTemperatureInPreferredUnit rather than the WithUnit variant.
                updateViews.setTextViewText(R.id.temp, currentConditions.getTemperatureInPreferredUnit(context));
                updateViews.setTextColor(R.id.temp, mainColor);
                updateViews.setImageViewBitmap(R.id.img, BitmapFactory.decodeResource( 
                        context.getResources(), UtilIcons.icon(currentConditions.getIcon())));
			    
			}
			
		}else{
			// With no data, the city field shows meteo_na at 14, smaller than the big widget's 18.
			updateViews.setFloat(R.id.city, "setTextSize", 14.0f);
			updateViews.setTextColor(R.id.city, mainColor);
			updateViews.setTextViewText(R.id.city, context.getString(R.string.meteo_na));
		}
	}
	
	@SuppressLint("NewApi")
	public static void loadCurrentMeteo(Context context, RemoteViews updateView, int intentFlag){
    	
	    if(!LOADING){
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String bestProvider = Util.getBestProviderForLocation(
                    locationManager, criteria, true);
            Location location = null;
            if (bestProvider != null){
                // With neither location permission, nothing loads and LOADING stays false.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The last known location may be null and is passed on as is.
                location = locationManager.getLastKnownLocation(bestProvider);
            }           
            // Set before execution so overlapping service starts skip loading and pushing.
            LOADING = true;
            CurrentCityLoader currentCityLoader = new CurrentCityLoader(context, intentFlag);
            currentCityLoader.setRemoteViews(updateView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	// The thread pool avoids the serial default executor used by execute on HONEYCOMB
            	// and later.
            	currentCityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location );
            } else {
            	currentCityLoader.execute(location);
            }
	    }
	}
	
	
}
