/*
 * Fetches current weather and forecasts from the OpenWeatherMap HTTP API, by place name or by
 * latitude and longitude, and builds a Meteo from them. Each getMeteoFor builds a current-weather
 * URL, has JsonParser download the JSON and Conversor turn it into a Weather, and then attaches
 * the forecast list from the matching loadForecastConditions. Both forecast variants end in
 * loadForecast. It groups the timed forecast entries into one ForecastConditions per calendar day,
 * each holding HoursForecasts and a daily low and high in Celsius. The only shared state is the
 * static URL prefixes.
 */
package com.melvinex.liveweather.location;

import android.net.Uri;

import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.MODEL.HoursForecasts;
import com.melvinex.liveweather.MODEL.Weather;
import com.melvinex.liveweather.OpenWeather;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.db.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherGrabber {

	private static final String WEATHER_URL = Util.server("https://api.openweathermap.org") + "/data/2.5/weather?";
	private static final String WEATHER_FIND_URL = "https://api.openweathermap.org/data/2.5/find?cnt=1&";
	private static final String FORECAST_URL = Util.server("https://api.openweathermap.org") + "/data/2.5/forecast?";

	public static Meteo getMeteoFor(String location, String lang) {
		Weather weather = Conversor.jsonToWeather(new JsonParser(WEATHER_URL
				+ "q=" + Uri.encode(location) + "&" + "lang=" + lang + "&"
				+ "mode=json&" + "APPID=" + OpenWeather.appId()).getJSONFromUrl());
		
		// When the current weather cannot be parsed, no forecast request is made and callers get
		// null.
		if (weather == null)
			return null;	
		Meteo meteo = weather.toMeteo();
		//add forecast
		meteo.setForecastConditions(loadForecastConditions(location, lang));		
		return meteo;
	}

	public static Meteo getMeteoFor(GeoLocation location, String lang) {
		Weather weather = Conversor.jsonToWeather(new JsonParser(WEATHER_URL
				+ "lat=" + location.getLatitude() + "&lon="
				+ location.getLongitude() + "&" + "lang=" + lang + "&"
				+ "mode=json&" + "APPID=" + OpenWeather.appId()).getJSONFromUrl());
		
		if (weather == null)
			return null;	
		Meteo meteo = weather.toMeteo();
		// Only the coordinate variant records the location on the Meteo.
		meteo.setLocation(location);
		//add forecast
		meteo.setForecastConditions(loadForecastConditions( location, lang));		
		return meteo;
	}


	public static List<ForecastConditions> loadForecastConditions(String location,
			String lang) {
		return loadForecast(FORECAST_URL + "q=" + Uri.encode(location) + "&" + "lang="
				+ lang + "&" + "mode=json&" + "APPID=" + OpenWeather.appId());		
	}

	public static List<ForecastConditions> loadForecastConditions(
			GeoLocation location, String lang) {
		return loadForecast(FORECAST_URL + "lat=" + location.getLatitude()
				+ "&lon=" + location.getLongitude() + "&" + "lang=" + lang
				+ "&" + "mode=json&" + "APPID=" + OpenWeather.appId());		
	}

	private static  List<ForecastConditions> loadForecast(String url) {
		List<ForecastConditions> forecastConditions = new ArrayList<ForecastConditions>();
		
		Weather []weathers = Conversor.jsonToForecast(new JsonParser(url).getJSONFromUrl());
		// A failed or empty forecast gives an empty list, never null.
		if (weathers == null || weathers.length<=0)
			return forecastConditions;
		
		ForecastConditions forecastCond = null;	
		
		Calendar cal = Calendar.getInstance();
		//for calculate low and high temperature
		double low = Double.MAX_VALUE;
		double high = Double.MIN_VALUE;
		Date oldDate = null;
		String dateText;
		for (Weather weather : weathers) {
			String dateJour = Conversor.dateToString(weather
					.getData_receiving());
			dateText = weather.getData_receiving_txt();
			// update date
			cal.setTimeInMillis(weather.getData_receiving() * 1000L);
			Date date = cal.getTime();
			
			// A new day starts when the formatted date differs from the previous entry's. Only
			// neighbouring entries are compared, so the grouping relies on the entries arriving in
			// time order.
			if (oldDate == null
					|| !Util.CURRENT_DATE_FORMATTER.format(date).equals(Util.CURRENT_DATE_FORMATTER.format(oldDate))) {		
				// marqué le jour précedent si le dernier element d'une liste a
				// un jour
				if (oldDate != null
						&& forecastCond.getDayOfWeek() != null
						&& forecastCond.getDayOfWeekLong() != null) {
					// calcul low and high
					forecastCond.setLowTemperature((int)Conversor.kelvinToCelsius(low) + "°");
					// The int cast drops the fraction, so a result of 21.8 is shown as "21°".
					forecastCond.setHighTemperature((int)Conversor.kelvinToCelsius(high) + "°");
					
					// A finished day is kept only if it got day names, which happens only when it
					// held a 12:00 or 13:00 entry. If the forecast starts at 15:00, that first
					// partial day is dropped.
					forecastConditions.add(forecastCond);
				}
				forecastCond = new ForecastConditions(dateText, dateJour,url);
				// init low and high (with a kelvin temperature)
				low = weather.getTemp_min();
				high = weather.getTemp_max();
			} else {
				// get high and low temperature
				// find low
				if (weather.getTemp_min() < low) {
					low = weather.getTemp_min();
				}
				// find high
				if (weather.getTemp_max() > high) {
					high = weather.getTemp_max();
				}
			}
			oldDate = date;
			// This is a substring match on the entry's date text, so any text containing "12:00"
			// also matches.
			if (dateText.contains("12:00")
					|| dateText.contains("13:00")) {
				// the midday entry describes the whole day
				forecastCond
						.setCondition((Util.capitalize(weather.getWeather_description() ) + " "));
				forecastCond.setDayOfWeek(Util.capitalize(Util.DAY_SHORT_FORMATTER.format(date))
						);
				forecastCond.setDayOfWeekLong(Util.capitalize(Util.DAY_LONG_FORMATTER.format(date))
						);
				forecastCond.setIcon(weather.getWeather_icon());
			}

			// add hours forecasts
			HoursForecasts hf = new HoursForecasts(dateText, dateJour,url);
			// An hourly entry has a single temperature, and it is stored in the high-temperature
			// field.
			hf.setHighTemperature(  (int)Conversor.kelvinToCelsius(weather.getTemp()) + "°");
			hf.setCondition(Util.capitalize(weather.getWeather_description() ) + " ");
			hf.setDayOfWeek( Util.capitalize(Util.DAY_SHORT_FORMATTER.format(date)));
			hf.setDayOfWeekLong(Util.capitalize(Util.DAY_LONG_FORMATTER.format(date)));
			hf.setIcon(weather.getWeather_icon());
			hf.setHour(dateText);		
			hf.constructWindCondition(weather.getWind_speed(), weather.getWind_degrees());
			// traitement speciale pour Hour
			try {
				// For text such as "<date> 15:00:00" this gives "15:00". If the text is too short
				// and substring throws, the full text set just above is kept.
				hf.setHour(dateText.substring(dateText.indexOf(" ") + 1, dateText.length() - 3));
			} catch (Exception e) {
			}
			// forecastCond is never null here, because the first entry always creates one.
			forecastCond.addHoursForecasts(hf);			
		}
		// The last day, still in progress when the entries end, is added the same way.
		if (forecastCond.getDayOfWeek() != null && forecastCond.getDayOfWeekLong() != null) {
			// The last day is checked the same way, so a final day with no midday entry is also
			// dropped.
			forecastCond.setLowTemperature((int)Conversor.kelvinToCelsius(low) + "°");
			forecastCond.setHighTemperature((int)Conversor.kelvinToCelsius(high) + "°");
			forecastConditions.add(forecastCond);
		}
		return forecastConditions;
	}
}
