package com.melvinex.liveweather.location;

import com.melvinex.liveweather.MODEL.Weather;
import com.melvinex.liveweather.Util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * Turns the weather server's JSON answers into Weather objects, and converts units.
 */
public class Conversor {

    public static double kelvinToCelsius(double kelvin) {
        return kelvin - 273.15;
    }

    public static String dateToString(long seconds) {
        return Util.CURRENT_DATE_FORMATTER.format(new Date(seconds * 1000L));
    }

    /** The current weather, or null when there is no answer or it holds none (an unknown city). */
    public static Weather jsonToWeather(JSONObject json) {
        try {
            Weather weather = toWeather(json);
            JSONObject sys = json.getJSONObject("sys");
            weather.setPlace(json.getString("name"), sys.getLong("sunrise"), sys.getLong("sunset"));
            return weather;
        } catch (Exception e) {
            return null;
        }
    }

    /** The forecast entries, in order, or null when there is no answer or it holds none. */
    public static Weather[] jsonToForecast(JSONObject json) {
        try {
            JSONArray list = json.getJSONArray("list");
            Weather[] weathers = new Weather[list.length()];
            for (int i = 0; i < weathers.length; i++) {
                weathers[i] = toWeather(list.getJSONObject(i));
            }
            return weathers;
        } catch (Exception e) {
            return null;
        }
    }

    private static Weather toWeather(JSONObject json) throws Exception {
        JSONObject main = json.getJSONObject("main");
        JSONObject description = json.getJSONArray("weather").getJSONObject(0);
        JSONObject wind = json.getJSONObject("wind");
        return new Weather(description.getString("description"), description.getString("icon"),
                main.getDouble("temp"), main.getDouble("temp_min"), main.getDouble("temp_max"),
                main.getDouble("pressure"), main.getInt("humidity"), wind.getDouble("speed"),
                wind.has("deg") ? wind.getDouble("deg") : null, json.getLong("dt"), json.optString("dt_txt", null));
    }
}
