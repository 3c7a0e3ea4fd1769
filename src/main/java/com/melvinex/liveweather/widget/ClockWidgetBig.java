/*
 * Keeps a home-screen widget showing the hour, minutes, city, temperature and a condition icon.
 * Enabling the widget schedules a broadcast every second, and each broadcast or system update
 * starts UpdateService. The service draws from the cached lastMeteo or, when nothing is cached or
 * the cache is stale, starts a background CurrentCityLoader with the last known location. The
 * static LOADING, lastMeteo and lastUpdate are shared by the provider, the service and the loader:
 * loadCurrentMeteo sets LOADING before starting the load, and updateWidget clears it and stores
 * what it is given.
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
import java.util.TimeZone;

/**
 * Class of the big clock
 */
public class ClockWidgetBig extends AppWidgetProvider {

	/**
	 * True from the moment loadCurrentMeteo starts a loader until updateWidget runs. While it is
	 * true, onStart pushes nothing and loadCurrentMeteo starts no second load.
	 */
	public static boolean LOADING = false;
	/**
	 * Age limit passed with lastUpdate to Util.isLastUpdateOufOfDate; when that reports stale,
	 * buildUpdate reloads instead of redrawing from the cache.
	 */
	private static final int OUT_OF_DATE = 30;
	private static Meteo lastMeteo;
	/**
	 * Changes only when updateWidget gets a non-null date, so redraws from the cache pass null and
	 * keep the age of the last load.
	 */
	private static Date lastUpdate;
	public static final String CLOCK_WIDGET_BIG_UPDATE = "com.app.liveweatherlite.widget.ClockWidgetBig.CLOCK_WIDGET_BIG_UPDATE";


	//The pending intent of update
	private PendingIntent createUpdateIntent(Context context) {
		// Same action and request code 0 every time give an equal PendingIntent, which is why the
		// cancel in onDisabled matches the alarm set in onEnabled.
		return PendingIntent.getBroadcast(context, 0, new Intent(ClockWidgetBig.CLOCK_WIDGET_BIG_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);

		/* Remove the alaram */
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createUpdateIntent(context));
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);

		/* Configure an alarm to run every second */
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First trigger one second from now, then every 1000 ms. RTC uses wall-clock time and does
		// not wake a sleeping device.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, 1);
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 1000L,
				createUpdateIntent(context));
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only the custom tick is handled here; the standard widget broadcasts are dispatched by
		// super.onReceive, which reaches onUpdate.
		if (ClockWidgetBig.CLOCK_WIDGET_BIG_UPDATE.equals(intent.getAction())) {
			// Start the service
			context.startService(new Intent(context, UpdateService.class));
		}
	}

	/**
	 * appWidgetIds is not used: the service updates every instance through the provider's
	 * ComponentName.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Start the service update
		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * Service to update the big clock
	 */
	public static class UpdateService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			// Nothing to do there
			return null;
		}

		/**
		 * Each start builds the views, attaches a tap that opens MeteoActivity, pushes them and
		 * stops.
		 */
		public void onStart(Intent intent, int startId) {
			RemoteViews updateViews = buildUpdate(this);

			// Click listener
			Intent clickIntent = new Intent(this, MeteoActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.fastmeteoWidget, pendingIntent);

			// Push and update
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			ComponentName thisWidget = new ComponentName(this, ClockWidgetBig.class);
			// Pushes the same views to every instance of this provider. While a load runs they
			// are still empty: the widget keeps what it shows, and the loader pushes them filled.
			if (!LOADING) {
				manager.updateAppWidget(thisWidget, updateViews);
			}
			// stopSelf with this startId does not stop the service if a later start has already
			// arrived.
			stopSelf(startId);
		}

		private RemoteViews buildUpdate(Context context) {
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_big);

			// If LOADING is already true, loadCurrentMeteo does nothing and the returned views
			// stay empty, which onStart then does not push.
			if (lastMeteo == null || lastMeteo.getCurrentConditions() == null || Util.isLastUpdateOufOfDate(lastUpdate, ClockWidgetBig.OUT_OF_DATE)) {
				ClockWidgetBig.loadCurrentMeteo(context, updateViews, 1);
			} else {
				// Else we update the widget
				ClockWidgetBig.updateWidget(context, updateViews, lastMeteo, null);
			}

			return updateViews;
		}
	}
	
	/**
	 * With a null meteo only the city field is set, to the short not-available text at 18sp. Hours
	 * and minutes are filled only when current conditions exist.
	 */
	public static void updateWidget(Context context, RemoteViews updateViews, Meteo meteo, Date lastUpdate1){
		
		LOADING = false;
		if(lastUpdate1 != null){
			lastUpdate = lastUpdate1;			
		}

		int textColorI = Color.parseColor(Util.getColorsFromPreferences(context).get("textColor"));	
		if (meteo != null) {
			lastMeteo = meteo;
			String city = meteo.getCity();
			updateViews.setTextViewText(R.id.city, city);
			updateViews.setTextColor(R.id.city, textColorI);
			// Names longer than 10 characters get a size from Util.getTextSize(city, 21) instead
			// of the fixed 23.
			float sizeSpToApply = 23f;
			if(city != null && city.length() > 10){
				sizeSpToApply = Util.getTextSize(city, 21);
			}
			updateViews.setFloat(R.id.city, "setTextSize", sizeSpToApply);

			CurrentConditions currentCondition = meteo.getCurrentConditions();

			if (currentCondition != null) {
				updateViews.setTextViewText(R.id.temp, currentCondition.getTemperatureInPreferredUnitWithUnit(context));
				updateViews.setTextColor(R.id.temp, textColorI);


				Integer ico = UtilIcons.icon(currentCondition.getIcon());
				updateViews.setImageViewBitmap(R.id.img,
						BitmapFactory.decodeResource(context.getResources(), ico));

				// current day
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTime(new Date());

				// Hour
				updateViews.setTextViewText(R.id.hours, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
				updateViews.setTextColor(R.id.hours, textColorI);
				// Minutes
				int min = calendar.get(Calendar.MINUTE);
				// Minutes are padded to two digits: 7 becomes "07", while 42 stays "42".
				updateViews.setTextViewText(R.id.min, (min < 10 ? "0" : "")
						+ String.valueOf(min));
				updateViews.setTextColor(R.id.min, textColorI);
			}
		} else {
			updateViews.setFloat(R.id.city, "setTextSize", 18.0f);
			updateViews.setTextColor(R.id.city, textColorI);
			updateViews.setTextViewText(R.id.city, context.getString(R.string.meteo_na_short));
		}
	}
	
	@SuppressLint("NewApi")
	public static void loadCurrentMeteo(Context context, RemoteViews updateView, int typeProvider) {
		// Prevents a second loader from starting while one is still running.
		if (!ClockWidgetBig.LOADING) {

			Location location = null;

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// Criteria to choose the location provider
			Criteria criteria = new Criteria();

			// Fine accuracy is asked for when choosing the provider.
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			String providerName = Util.getBestProviderForLocation(locationManager, criteria, true);
			if (providerName != null) {
				// location stays null when no provider is found, and the loader still runs with
				// null. Without either location permission nothing loads and LOADING stays false,
				// so the next tick tries again.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				location = locationManager.getLastKnownLocation(providerName);
			}

			// Set the flag to true
			ClockWidgetBig.LOADING = true;

			CurrentCityLoader currentCityLoader = new CurrentCityLoader(context, typeProvider);
			// The loader receives these views to fill once the data arrives.
			currentCityLoader.setRemoteViews(updateView);
			// Trigger the AsyncTask
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				currentCityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
			} else {
				currentCityLoader.execute(location);
			}
		}
	}

}
