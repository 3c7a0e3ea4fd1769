/*
 * Drives a large home-screen weather widget that shows the current conditions and up to four
 * forecast days. Enabling the widget schedules a repeating broadcast alarm. Each such broadcast,
 * and each system update, starts UpdateService, which builds a RemoteViews for the layout. The
 * service fills the views from the statically cached Meteo when that cache is present and fresh;
 * otherwise it hands the views to a CurrentCityLoader started with the last known location. The
 * static LOADING flag is set when a load starts and cleared by updateWidget, which also refreshes
 * the cache and, when given a date, the timestamp.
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
import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.activity.MeteoActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ForecastsWidgetBig extends AppWidgetProvider {

	/**
	 * Staleness threshold passed with lastUpdate to Util.isLastUpdateOufOfDate; that method
	 * decides its unit.
	 */
	private static final int OUT_OF_DATE = 30;
	// Cache the last meteo so we can reconstruct any view state between random updates
	private static Meteo lastMeteo;
	/**
	 * Replaced only when updateWidget gets a non-null date, so rebuilding from the cache does not
	 * reset the age check.
	 */
	private static Date lastUpdate;
	/**
	 * Action carried by the alarm broadcast; onReceive matches on it to start the service.
	 */
	public static final String FORECASTS_WIDGET_BIG_UPDATE = "com.app.liveweatherlite.widget.ForecastsWidgetBig.FORECASTS_WIDGET_BIG_UPDATE";
	/**
	 * True from the moment loadCurrentMeteo starts a loader until the next updateWidget call;
	 * while it is set, new loads are skipped and onStart does not push views.
	 */
	public static boolean LOADING = false;
	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling matches the alarm set in onEnabled because createUpdateIntent rebuilds an
		// equal PendingIntent, with the same request code and action.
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
		// The first broadcast comes one second from now, then one every 1000 ms; RTC alarms follow
		// wall-clock time and do not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000, createUpdateIntent(context));
	}
	
	private PendingIntent createUpdateIntent(Context context) {
		// Request code 0 and a fixed action give the same PendingIntent identity on every call,
		// which onEnabled and onDisabled both rely on.
		return PendingIntent.getBroadcast(context, 0, new Intent(FORECASTS_WIDGET_BIG_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first keeps the standard widget broadcasts dispatched to onUpdate,
		// onEnabled and onDisabled.
		super.onReceive(context, intent);
		if(FORECASTS_WIDGET_BIG_UPDATE.equals(intent.getAction())) {
			context.startService(new Intent(context, UpdateService.class));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The widget ids are ignored; the service updates every instance at once through a
		// ComponentName.
		context.startService(new Intent(context, UpdateService.class));
	}
	
	/**
	 * A short-lived service that builds and pushes one update per start and then stops; the data
	 * load itself runs in the loader task.
	 */
	public static class UpdateService extends Service {
		
		
		@Override
		public void onStart(Intent intent, int startId) {
			// Build the widget update for today
			RemoteViews updateViews = buildUpdate(UpdateService.this);
			// The views are not pushed while a load runs: they then carry just the click intent,
			// the widget keeps what it shows, and the loader pushes the same RemoteViews filled.
			Intent activityIntent = new Intent(UpdateService.this, MeteoActivity.class);

			// Push update for this widget to the home screen
			PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Set after buildUpdate, so the click target is on this object even when buildUpdate
			// has passed it to a loader.
			updateViews.setOnClickPendingIntent(R.id.fastmeteoWidget, pendingIntent);

			ComponentName thisWidget = new ComponentName(UpdateService.this, ForecastsWidgetBig.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(UpdateService.this);
			if (!LOADING) {
				// Updating by ComponentName replaces the views of all instances of this provider.
				manager.updateAppWidget(thisWidget, updateViews);
			}
			// stopSelf(startId) stops the service only if this is the most recent start, so a
			// newer start still runs.
			stopSelf(startId);

		}


		/**
		 * Build the widget views from the cached meteo, or start loading
		 * the current meteo when the cache is missing or out of date.
		 */
		private RemoteViews buildUpdate(Context context) {           
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.forecasts_widget_big);
			Meteo meteo = lastMeteo;

			// Reload when nothing is cached, when the cache has no current conditions, or when
			// lastUpdate is too old.
			if (meteo == null || meteo.getCurrentConditions() == null || Util.isLastUpdateOufOfDate(lastUpdate, OUT_OF_DATE)) {
				// The value 3 is passed unchanged to CurrentCityLoader; the small widget passes 2.
				loadCurrentMeteo(context, updateViews, 3);
			} else {
				// A null date keeps the previous lastUpdate, so the cached data keeps ageing.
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
	 * LOADING is cleared first, on every call, even when meteo is null.
	 */
	public static void updateWidget( Context context,RemoteViews updateViews, Meteo meteo, Date lastupdate1){
		LOADING = false;
		if(lastupdate1 != null){
			lastUpdate = lastupdate1;
		}
		HashMap<String, String> mapColors = Util.getColorsFromPreferences(context);
        // Color.parseColor throws on a null or malformed value, so the preferences must hold a
        // parseable textColor.
        int mainColor = Color.parseColor(mapColors.get("textColor"));
		if(meteo != null){

			// Only a non-null meteo replaces the cache, so a null result leaves the previous data
			// for the next rebuild.
			lastMeteo = meteo;
			String city = meteo.getCity();
			updateViews.setTextViewText(R.id.city, city);
			updateViews.setTextColor(R.id.city, mainColor);
			float cityTextSize = 23.0f;
			// Names of up to 10 characters keep 23; an 11-character name starts from 21, and
			// Util.getTextSize sets the final size.
			if(city != null && city.length() > 10){
				cityTextSize = 21.0f;
				cityTextSize = Util.getTextSize(city, cityTextSize);
			}
			updateViews.setFloat(R.id.city, "setTextSize", cityTextSize);
			CurrentConditions currentConditions = meteo.getCurrentConditions();
			if(currentConditions != null){
			    updateViews.setTextViewText(R.id.condition, currentConditions.getCondition());
			    updateViews.setTextColor(R.id.condition,  Color.parseColor( mapColors.get("secondTextColor")));
                updateViews.setTextViewText(R.id.temp, currentConditions.getTemperatureInPreferredUnitWithUnit(context));
                updateViews.setTextColor(R.id.temp, mainColor);
                updateViews.setImageViewBitmap(R.id.img, BitmapFactory.decodeResource( 
                        context.getResources(), UtilIcons.icon(currentConditions.getIcon())));
			    
			}
			if(meteo.getForecastConditionses() != null){
				int[] imgReferences = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4};
				int[] daysReferences = new int[]{R.id.day1, R.id.day2, R.id.day3, R.id.day4};
	            int[] tempReferences = new int[] {R.id.highTemp1,R.id.lowTemp1, R.id.highTemp2,R.id.lowTemp2,
	                    R.id.highTemp3,R.id.lowTemp3,R.id.highTemp4,R.id.lowTemp4};
				List<ForecastConditions> forecastConditionses = meteo.getForecastConditionses();
				// At most four days; with a shorter list, the remaining slots keep the layout
				// defaults of this fresh RemoteViews.
				for (int i = 0; i < 4 && i < forecastConditionses.size(); i++) {
					ForecastConditions forecastConditions = forecastConditionses.get(i);
					 updateViews.setImageViewBitmap(imgReferences[i], BitmapFactory.decodeResource( 
			                    context.getResources(), UtilIcons.icon(forecastConditions.getIcon())));
					 updateViews.setTextViewText(daysReferences[i], forecastConditions.getDayOfWeek());
					 // High and low values alternate in tempReferences, so day i uses slots 2*i
					 // and 2*i+1; for example, i = 2 writes highTemp3 at 4 and lowTemp3 at 5.
					 updateViews.setTextViewText(tempReferences[2*i], forecastConditions.getHighTemperatureInPreferredUnit(context));
					 updateViews.setTextViewText(tempReferences[2*i+1], forecastConditions.getLowTemperatureInPreferredUnit(context));
				}
	            
	            
			}
			
			updateViews.setTextColor(R.id.date, mainColor);
            updateViews.setTextViewText(R.id.date, Util.capitalize(Util.getCurrentDate()) + " " );
		}else{
			// With no data, only the city field changes: it shows meteo_na in smaller text.
			updateViews.setFloat(R.id.city, "setTextSize", 18.0f);
			updateViews.setTextColor(R.id.city, mainColor);
			updateViews.setTextViewText(R.id.city, context.getString(R.string.meteo_na));
		}
	}
	
	/**
	 * NewApi is suppressed because executeOnExecutor is only reached behind the SDK_INT >= HONEYCOMB
	 * check.
	 */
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
                // Without either location permission, the method returns before LOADING is set, so
                // nothing loads and a later start tries again.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // May be null; when no provider is found, location also stays null, and either way
                // the value goes to the loader as is.
                location = locationManager.getLastKnownLocation(bestProvider);
            }           
            // Set before the task starts, so a service start arriving in the meantime skips both
            // loading and pushing.
            LOADING = true;
            CurrentCityLoader currentCityLoader = new CurrentCityLoader(context, intentFlag);
            currentCityLoader.setRemoteViews(updateView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	// On HONEYCOMB and later, plain execute runs tasks one at a time; the thread pool
            	// lets this load run alongside other AsyncTasks.
            	currentCityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location );
            } else {
            	currentCityLoader.execute(location);
            }
	    }
	}
	
	
}
