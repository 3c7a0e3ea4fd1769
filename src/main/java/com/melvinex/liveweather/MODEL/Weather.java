/*
 * Holds one report from the weather server and turns it into the Meteo the screens show. The
 * constructor takes the conditions, and setPlace adds the city and sun times. setPlace should come
 * before toMeteo: otherwise the city stays null and both sun times map to the epoch. toMeteo turns
 * the temperature into a whole-degree Celsius string and wraps the other values in
 * CurrentConditions. It then stamps the Meteo with the present time as its last update.
 */
package com.melvinex.liveweather.MODEL;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.Conversor;

import java.util.Date;

/**
 * One weather report as the server gives it: temperatures in Kelvin, wind in m/s, times in
 * seconds since the epoch.
 */
public class Weather {

    private String city;
    private String weather_description;
    private String weather_icon;
    private double temp;
    private double temp_min;
    private double temp_max;
    private double pressure;
    private int humidity;
    private double wind_speed;
    /**
     * Boxed so a report without a wind direction keeps null rather than 0.
     */
    private Double wind_degrees;
    private long data_receiving;
    private String data_receiving_txt;
    private long sunrise;
    private long sunset;

    public Weather(String weather_description, String weather_icon, double temp, double temp_min, double temp_max,
                   double pressure, int humidity, double wind_speed, Double wind_degrees, long data_receiving,
                   String data_receiving_txt) {
        this.weather_description = weather_description;
        this.weather_icon = weather_icon;
        this.temp = temp;
        this.temp_min = temp_min;
        this.temp_max = temp_max;
        this.pressure = pressure;
        this.humidity = humidity;
        this.wind_speed = wind_speed;
        this.wind_degrees = wind_degrees;
        this.data_receiving = data_receiving;
        this.data_receiving_txt = data_receiving_txt;
    }

    public void setPlace(String city, long sunrise, long sunset) {
        this.city = city;
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    public String getWeather_description() {
        return weather_description;
    }

    public String getWeather_icon() {
        return weather_icon;
    }

    public double getTemp() {
        return temp;
    }

    public double getTemp_min() {
        return temp_min;
    }

    public double getTemp_max() {
        return temp_max;
    }

    public double getWind_speed() {
        return wind_speed;
    }

    /** 0 when the report gives no direction. */
    public double getWind_degrees() {
        return wind_degrees == null ? 0 : wind_degrees;
    }

    public long getData_receiving() {
        return data_receiving;
    }

    public String getData_receiving_txt() {
        return data_receiving_txt;
    }

    /** The current conditions, sun times, dates and city of this report. */
    public Meteo toMeteo() {
        // Epoch seconds times 1000 gives milliseconds, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        Date date = new Date(data_receiving * 1000L);
        // The int cast drops the fraction of the converted value, so 21.5 shows as "21°" and -0.7
        // as "0°". A missing wind direction stays null here, unlike in getWind_degrees.
        CurrentConditions current = new CurrentConditions(Util.capitalize(weather_description),
                (int) Conversor.kelvinToCelsius(temp) + "°", humidity + "%", weather_icon, null, data_receiving_txt,
                wind_degrees == null ? null : wind_degrees.floatValue(), 0);
        current.setWindSpeed(wind_speed);
        // Rounded to a whole number, so 1013.6 becomes "1014".
        current.setPressure(String.valueOf(Math.round(pressure)));
        current.setDayOfWeekLong(Util.capitalize(Util.DAY_LONG_FORMATTER.format(date)));

        Meteo meteo = new Meteo();
        meteo.setCity(city);
        meteo.setCurrentConditions(current);
        meteo.setSunrise(new Date(sunrise * 1000L));
        meteo.setSunset(new Date(sunset * 1000L));
        meteo.setCurrentDate(date);
        // The last update is the moment this Meteo is built, not data_receiving, so the cache age
        // counts from the conversion.
        meteo.setLastUpdate(new Date());
        return meteo;
    }
}
