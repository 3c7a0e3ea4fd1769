/*
 * Resolves a device position to a named GeoLocation. A null position yields the last known city,
 * geocoded by name when it lacks coordinates. Otherwise the coordinate cache is tried, then a
 * reverse-geocoding request to the gisgraphy service whose first result is cached. When the
 * service finds nothing, the last known city is used, and any network or JSON failure yields null.
 * A non-null result is finally replaced by the first nearby local Locations entry when that entry
 * has a name.
 */
package com.melvinex.liveweather.location;

import android.content.Context;
import android.location.Location;

import com.melvinex.liveweather.Locations;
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
import org.json.JSONObject;

public class CityGrabber {

	public static GeoLocation getCityFromLocation(Context context, Location location)  {
			GeoLocation loc = null;
			if(location != null) {
				loc = Util.getCityCoordFromCache(context, location.getLatitude(), location.getLongitude());

				if (loc == null) {
					GeoLocation tmp = null;
					// Make an HTTP GET request
					try {
						DefaultHttpClient client = new ContentEncodingHttpClient();
						List<NameValuePair> qparams = new ArrayList<NameValuePair>();
						qparams.add(new BasicNameValuePair("lat", "" + location.getLatitude()));
						qparams.add(new BasicNameValuePair("lng", "" + location.getLongitude()));
						qparams.add(new BasicNameValuePair("format", "json"));
						// Port -1 keeps the scheme's default. For example, latitude 48.85 and
						// longitude 2.35 give the path reversegeocoding/search with the query
						// lat=48.85&lng=2.35&format=json.
						URI uri = URIUtils.createURI("http", Util.serverHost("services.gisgraphy.com"), -1, "reversegeocoding/search", URLEncodedUtils.format(qparams, "UTF-8"), null);
						HttpGet getMethod = new HttpGet(uri);
						getMethod.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.115 Safari/537.36");
						getMethod.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
						getMethod.addHeader("Accept-Encoding", "gzip, deflate, sdch");
						getMethod.addHeader("Accept-Language", "fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4");
						getMethod.addHeader("Cache-Control", "max-age=0");
						getMethod.addHeader("Proxy-Connection", "keep-alive");
						getMethod.addHeader("Upgrade-Insecure-Requests", "1");

						// Execute the GET call and obtain the response
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						String response = client.execute(getMethod, responseHandler);
						// Connections are shut down only after a successful execute; an exception
						// skips this line and goes straight to the catch below.
						client.getConnectionManager().shutdown();
						JSONObject jsonResponse = new JSONObject(response);
						int numFound = jsonResponse.getInt("numFound");
						if (numFound <= 0) {
							tmp = Util.getLastKnownCity(context);
						} else {
							JSONArray lst = jsonResponse.getJSONArray("result");
							if (lst.length() > 0) {
								JSONObject res = lst.getJSONObject(0);
								if (res != null) {
									String city = res.getString("city");
									String countryCode = res.getString("countryCode");

									// The city name comes from the service, but the coordinates
									// stay the device's own.
									tmp = new GeoLocation(city, location.getLatitude(), location.getLongitude());
									// A failure here still keeps tmp; only the country codes or
									// the cache entry may be missing.
									try {
										tmp.setCountryCode(countryCode);
										tmp.setRealCountryCode(countryCode);

										Util.addCityCoordInCache(context, tmp);
									} catch (Exception e) {}
								}
							}
						}
					} catch (Exception e) {}
					// A failure anywhere in the request or parsing leaves tmp null, so loc is null
					// here and the local-data override below is skipped.
					loc = tmp;
				}
				if (loc != null) {
					ArrayList<RawCity> listCicites = Locations.getCitiesFromGPS(location);
					if (listCicites != null && !listCicites.isEmpty()) {
						RawCity rCity = listCicites.get(0);
						if (rCity != null && rCity.name != null && !"".equals(rCity.name)) {
							// The returned location carries the local entry's name and coordinates
							// rather than the device's or the service's.
							loc = new GeoLocation(rCity.name, Double.parseDouble(rCity.lat), Double.parseDouble(rCity.lng));
						}
					}
				}
			}else {
				loc = Util.getLastKnownCity(context);
				if (!loc.isLatAndLongPresent()) {
					loc = LocationGrabber.getLocationFromCity(context, loc.getLocationName());
				}
			}
			return loc;
	}
}
