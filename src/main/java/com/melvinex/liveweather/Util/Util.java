package com.melvinex.liveweather.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.db.JsonParser;

import java.net.URI;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared helpers: formatters, temperature unit, text colours, weather and city caches, the saved
 * cities, location providers and drawing.
 */
public class Util {

	/** Whole date of a day; UtilTTS parses it back. */
	public static final SimpleDateFormat DAY_LONG_FORMATTER = new SimpleDateFormat("EEEE d MMMM yyyy");
	public static final SimpleDateFormat DAY_SHORT_FORMATTER = new SimpleDateFormat("EEE");
	/** Tells days apart: forecast entries are grouped by it. */
	public static final SimpleDateFormat CURRENT_DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat LAST_UPDATE_FORMATTER = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat SUN_HOURS_FORMATTER = new SimpleDateFormat("HH:mm");
	/** Coordinates as cache keys, to about a kilometre. */
	public static final DecimalFormat GPS_CACHE_FORMATTER = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	public static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));

	/** Set when the unit changes: the next main-screen load skips the cache. */
	public static boolean FORCE_REFRESH_CACHE = false;

	/**
	 * MeteoActivity also reloads the last known city on each resume while this is "0". It starts
	 * as "1": on a fresh start that reload would show the last city in place of the device's one.
	 */
	public static String SKIP_LAST_CITY_RELOAD = "1";

	private static final int OUT_OF_DATE_MINUTES = 15;
	private static final String CITIES_KEY = "cities";
	private static final String LAST_KNOWN_CITY_KEY = "lastKnownCity";
	private static final String LAST_POSITION_KEY = "lastPosition";

	private static final Map<String, Meteo> METEO_CACHE = new ConcurrentHashMap<String, Meteo>();
	private static final Map<String, Meteo> METEO_LOCATION_CACHE = new ConcurrentHashMap<String, Meteo>();
	private static final Map<String, GeoLocation> CITY_COORD_CACHE = new ConcurrentHashMap<String, GeoLocation>();

	/**
	 * Base URL of an outside server. The system property liveweather.server (for example
	 * http://127.0.0.1:8080) points every one at the stand-in server; unset, own is kept.
	 */
	public static String server(String own) {
		return System.getProperty("liveweather.server", own);
	}

	/** Host and port of server(), for callers that build their URI from a host name. */
	public static String serverHost(String ownHost) {
		String server = System.getProperty("liveweather.server");
		return server == null ? ownHost : URI.create(server).getAuthority();
	}

	public static float dpiToPixels(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static String capitalize(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/** Smaller text for longer names, from the given size down to 10. */
	public static float getTextSize(String text, float size) {
		return Math.max(10f, size - text.length() * 0.2f);
	}

	/** Index of the degree sign, or the length when there is none. */
	public static int indexForDegrees(String temp) {
		int index = temp.indexOf("°");
		return index < 0 ? temp.length() : index;
	}

	public static String getTemperatureInPreferredUnit(Context ctx, String temp) {
		return getTemperatureInPreferredUnit(ctx, temp, false);
	}

	/**
	 * Takes a Celsius temperature such as "21°" or "12.5°" and gives it in the temp_unit
	 * preference: "21°" (or "21°C" with the unit), Fahrenheit rounded to whole degrees.
	 */
	public static String getTemperatureInPreferredUnit(Context ctx, String temp, boolean withUnit) {
		if (temp == null) {
			return null;
		}
		String value = temp.substring(0, indexForDegrees(temp)).trim();
		String unit = PreferenceManager.getDefaultSharedPreferences(ctx).getString("temp_unit", "C");
		if ("F".equals(unit)) {
			value = String.valueOf(Math.round(Double.parseDouble(value) * 9 / 5 + 32));
		}
		return value + "°" + (withUnit ? unit : "");
	}

	public static String getDirectionFromAngle(float angle) {
		String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		return directions[Math.round(((angle % 360) + 360) % 360 / 45f) % 8];
	}

	/** The two text colours as "#AARRGGBB", under "textColor" and "secondTextColor". */
	public static HashMap<String, String> getColorsFromPreferences(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		HashMap<String, String> colors = new HashMap<String, String>();
		colors.put("textColor", String.format("#%08X", prefs.getInt("textColor", Color.parseColor("#FFFFFF"))));
		colors.put("secondTextColor", String.format("#%08X", prefs.getInt("secondTextColor", Color.parseColor("#DDDDDD"))));
		return colors;
	}

	public static int convertToColorInt(String color) {
		return Color.parseColor(color);
	}

	public static int getPreferenceValue(String key, int defaultValue, Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defaultValue);
	}

	public static void saveInPreferences(Context ctx, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).apply();
	}

	public static boolean isLastUpdateOufOfDate(Date lastUpdate) {
		return isLastUpdateOufOfDate(lastUpdate, OUT_OF_DATE_MINUTES);
	}

	/** True with no update, or once the given minutes have passed since it. */
	public static boolean isLastUpdateOufOfDate(Date lastUpdate, int minutes) {
		return lastUpdate == null || System.currentTimeMillis() - lastUpdate.getTime() > minutes * 60000L;
	}

	public static String getBestProviderForLocation(LocationManager locationManager, Criteria criteria, boolean enabledOnly) {
		return locationManager == null ? null : locationManager.getBestProvider(criteria, enabledOnly);
	}

	/** Position on an equirectangular world map of the given size. */
	public static int[] getMapCoordsFromGps(int width, int height, double latitude, double longitude) {
		return new int[]{(int) ((longitude + 180) / 360 * width), (int) ((90 - latitude) / 180 * height)};
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getBitmapFromPath(Context ctx, String icon) {
		return BitmapFactory.decodeResource(ctx.getResources(), UtilIcons.icon(icon));
	}

	/** Draws the bitmap turned by angle degrees around its centre, its top left at (x, y). */
	public static void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, float angle, float x, float y) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			matrix.postTranslate(x, y);
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	public static String getCurrentDate() {
		return DAY_LONG_FORMATTER.format(new Date());
	}

	public static String formatMonth(int month) {
		return new DateFormatSymbols().getMonths()[month];
	}

	private static String coordKey(double latitude, double longitude) {
		return GPS_CACHE_FORMATTER.format(latitude) + ";" + GPS_CACHE_FORMATTER.format(longitude);
	}

	// Weather caches --------------------------------------------------------

	/** Files the weather under its own city name. */
	public static void saveMeteoInCache(Context ctx, Meteo meteo, GeoLocation location) {
		if (meteo != null && meteo.getCity() != null) {
			METEO_CACHE.put(meteo.getCity(), meteo);
		}
	}

	/** The weather filed under this city name, while it is not out of date. */
	public static Meteo getMeteoFromCache(Context ctx, String city, GeoLocation location) {
		Meteo meteo = city == null ? null : METEO_CACHE.get(city);
		return meteo == null || meteo.isOutOfDate() ? null : meteo;
	}

	/** Files the main screen's weather under its coordinates; its city becomes the last known city. */
	public static void saveMeteoLocationInCache(Context ctx, Meteo meteo, GeoLocation location) {
		if (meteo != null && location != null) {
			METEO_LOCATION_CACHE.put(coordKey(location.getLatitude(), location.getLongitude()), meteo);
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(LAST_KNOWN_CITY_KEY,
					meteo.getCity() + ";" + location.getLatitude() + ";" + location.getLongitude()).apply();
		}
	}

	/** The weather filed at these coordinates while it is not out of date; a forced refresh finds none, once. */
	public static Meteo getMeteoLocationFromCache(Context ctx, GeoLocation location, boolean forceRefresh) {
		if (forceRefresh) {
			FORCE_REFRESH_CACHE = false;
			return null;
		}
		Meteo meteo = location == null ? null : METEO_LOCATION_CACHE.get(coordKey(location.getLatitude(), location.getLongitude()));
		return meteo == null || meteo.isOutOfDate() ? null : meteo;
	}

	// City caches -----------------------------------------------------------

	public static GeoLocation getCityCoordFromCache(Context ctx, String city) {
		return city == null ? null : CITY_COORD_CACHE.get(city);
	}

	/** The city found at a device position; the position is kept for getLastLocatedCity. */
	public static GeoLocation getCityCoordFromCache(Context ctx, double latitude, double longitude) {
		String key = coordKey(latitude, longitude);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(LAST_POSITION_KEY, key).apply();
		return CITY_COORD_CACHE.get(key);
	}

	/** Files the city under its name and under its coordinates. */
	public static void addCityCoordInCache(Context ctx, GeoLocation location) {
		CITY_COORD_CACHE.put(location.getLocationName(), location);
		CITY_COORD_CACHE.put(coordKey(location.getLatitude(), location.getLongitude()), location);
	}

	/** Geocoder answer, as JSON text, for a city name without a country. */
	public static String getCityCoordinates(String city) {
		return new JsonParser(server("http://services.gisgraphy.com") + "/geocoding/geocode?address="
				+ Uri.encode(city) + "&format=json").getJSONFromUrl().toString();
	}

	/** The city of the last weather loaded for the main screen, else the default city. */
	public static GeoLocation getLastKnownCity(Context ctx) {
		String city = PreferenceManager.getDefaultSharedPreferences(ctx).getString(LAST_KNOWN_CITY_KEY, null);
		if (city == null) {
			return getDefaultCity(ctx);
		}
		String[] parts = city.split(";");
		return new GeoLocation(parts[0], Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
	}

	/** The last city found from the device position, else the default city. */
	public static GeoLocation getLastLocatedCity(Context ctx) {
		String position = PreferenceManager.getDefaultSharedPreferences(ctx).getString(LAST_POSITION_KEY, null);
		GeoLocation city = position == null ? null : CITY_COORD_CACHE.get(position);
		return city != null ? city : getDefaultCity(ctx);
	}

	private static GeoLocation getDefaultCity(Context ctx) {
		return new GeoLocation(
				PreferenceManager.getDefaultSharedPreferences(ctx).getString("default_city", ctx.getString(R.string.default_city_value)),
				Double.parseDouble(ctx.getString(R.string.default_city_latitude)),
				Double.parseDouble(ctx.getString(R.string.default_city_longitude)),
				ctx.getString(R.string.default_city_countrycode));
	}

	// Saved cities ----------------------------------------------------------

	/** The saved cities, in the order they were added. */
	public static ArrayList<String> getCitiesFromDB(Context ctx) {
		String cities = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CITIES_KEY, "");
		ArrayList<String> result = new ArrayList<String>();
		if (!cities.isEmpty()) {
			result.addAll(Arrays.asList(cities.split("\n")));
		}
		return result;
	}

	private static void saveCitiesInDB(Context ctx, ArrayList<String> cities) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CITIES_KEY, TextUtils.join("\n", cities)).apply();
	}

	/** Adds the city at the end, unless it is saved already. */
	public static void addCityInDB(Context ctx, String city) {
		ArrayList<String> cities = getCitiesFromDB(ctx);
		if (!cities.contains(city)) {
			cities.add(city);
			saveCitiesInDB(ctx, cities);
		}
	}

	public static void addCityInList(Context ctx, String city) {
		addCityInDB(ctx, city);
	}

	public static void removeCityInDB(Context ctx, String city) {
		ArrayList<String> cities = getCitiesFromDB(ctx);
		if (cities.remove(city)) {
			saveCitiesInDB(ctx, cities);
		}
	}
}
