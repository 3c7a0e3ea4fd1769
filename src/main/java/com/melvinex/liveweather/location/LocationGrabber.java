/*
 * Turns a city string into a GeoLocation through a chain of fallbacks, stopping at the first one
 * that gives a result. The name cache is tried first, then the local city data for "name,country"
 * input. Single-part names go to Util.getCityCoordinates, and two-part names go to the gisgraphy
 * geocoding service, whose first result is cached. When all of these fail, the first local
 * Locations match is used, and as a last resort the default city from preferences and resources. A
 * null city returns null.
 */
package com.melvinex.liveweather.location;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvinex.liveweather.Locations;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.ContentEncodingHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationGrabber {

	public static GeoLocation getLocationFromCity(Context context, String city)  {
		GeoLocation location = null;

		if (city != null) {
			String response = "";
			JSONObject jsonResponse = new JSONObject();
			//Cache
			GeoLocation loc = Util.getCityCoordFromCache(context, city);
			if (loc == null) {
				// Use local db
				String[] tmp = city.split(",");
				if (tmp.length > 1) {
					ArrayList<RawCity> lst = Locations.getCities(tmp[1], tmp[0]);
					if (lst != null && !lst.isEmpty()) {
						RawCity tmpLoc = lst.get(0);
						loc = new GeoLocation(city, tmpLoc.doubleLat(), tmpLoc.doubleLng());
					}
				}
			}
			//GISGRAPHY
			if (loc == null) {

				// Make an HTTP GET request
				try {
					DefaultHttpClient client = new ContentEncodingHttpClient();
					List<NameValuePair> qparams = new ArrayList<NameValuePair>();
					// A name without a comma returns the first entry of the lookup's "result"
					// array directly, skipping the cache and every later fallback. If that lookup
					// throws, the exception is caught below and jsonResponse stays empty.
					String[] tmp = city.split(",");
					if (tmp.length <= 1) {
						JSONObject jsonObject = new JSONObject(Util.getCityCoordinates(city));
						Log.e("json2", " " + jsonObject.toString());
						if (jsonObject != null) {
							JSONObject res = jsonObject.getJSONArray("result").getJSONObject(0);
							return new GeoLocation(city, res.getDouble("lat"), res.getDouble("lng"));
						}
					}
					// Only the first two parts are used: "Springfield,IL,US" sends address
					// "Springfield" and country "IL".
					String address = tmp[0];
					String country = tmp[1];
					qparams.add(new BasicNameValuePair("address", address));
					qparams.add(new BasicNameValuePair("country", country));
					qparams.add(new BasicNameValuePair("format", "json"));
					// Port -1 keeps the default HTTP port; for "Paris,FR" the query reads
					// address=Paris&country=FR&format=json.
					URI uri = URIUtils.createURI("http", Util.serverHost("services.gisgraphy.com"), -1, "geocoding/geocode", URLEncodedUtils.format(qparams, "UTF-8"), null);
					HttpGet getMethod = new HttpGet(uri);
					getMethod.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.115 Safari/537.36");
					getMethod.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
					getMethod.addHeader("Accept-Encoding", "gzip, deflate, sdch");
					getMethod.addHeader("Accept-Language", "fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4");
					getMethod.addHeader("Cache-Control", "max-age=0");
					getMethod.addHeader("Proxy-Connection", "keep-alive");
					getMethod.addHeader("Upgrade-Insecure-Requests", "1");

					// Execute the GET call and obtain the response
					ResponseHandler < String > responseHandler = new BasicResponseHandler();
					response = client.execute(getMethod, responseHandler);
					client.getConnectionManager().shutdown();
					jsonResponse = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The geocoded result is used, and stored in the cache
				try {
					// When the request failed, jsonResponse is still the empty object created at
					// the start. getInt then throws a JSONException, the catch below prints it,
					// and loc stays null.
					int numFound = jsonResponse.getInt("numFound");
					if (numFound > 0) {
						JSONArray lst = jsonResponse.getJSONArray("result");
						if (lst.length() > 0) {
							JSONObject res = lst.getJSONObject(0);
							if (res != null) {
								String lat = res.getString("lat");
								String lng = res.getString("lng");
								String countryCode = res.getString("countryCode");
								res.getString("city");
								// Latitude and longitude arrive as strings and are parsed with
								// Double.valueOf. The name stays the caller's input, not the
								// service's city.
								GeoLocation found = new GeoLocation(city, Double.valueOf(lat), Double.valueOf(lng));
								found.setRealCountryCode(countryCode);
								found.setCountryCode(countryCode);

								Util.addCityCoordInCache(context, found);
								loc = found;
								if (found == null) {
									RawCity rCity = (RawCity) Locations.getLocations(city).get(0);
									found = new GeoLocation(rCity.name, Double.parseDouble(rCity.lat), Double.parseDouble(rCity.lng));
								}
								if (found == null) {
									found = new GeoLocation(
											PreferenceManager.getDefaultSharedPreferences(
													context)
													.getString(
															"default_city",
															context.getString(R.string.default_city_value)),
											Double.parseDouble(context
													.getString(R.string.default_city_latitude)),
											Double.parseDouble(context
													.getString(R.string.default_city_longitude)),
											context.getString(R.string.default_city_countrycode));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The local index is consulted only while loc is null, and its first entry's name
			// replaces the caller's string.
			ArrayList<Object> indexed = loc == null ? Locations.getLocations(city) : null;
			if (indexed != null && !indexed.isEmpty()) {
				RawCity rCity = (RawCity) indexed.get(0);
				loc = new GeoLocation(rCity.name, Double.parseDouble(rCity.lat), Double.parseDouble(rCity.lng));

			}
			// As a last resort, the name comes from the default_city preference, or from the
			// resource default when that preference is unset. The coordinates and country code
			// always come from resources.
			if (loc == null) {
				loc = new GeoLocation(
						PreferenceManager.getDefaultSharedPreferences(
								context)
								.getString("default_city",
										context.getString(R.string.default_city_value)),
						Double.parseDouble(context
								.getString(R.string.default_city_latitude)),
						Double.parseDouble(context
								.getString(R.string.default_city_longitude)),
						context.getString(R.string.default_city_countrycode));
			}
			location = loc;
		}
		return location;
	}
}
