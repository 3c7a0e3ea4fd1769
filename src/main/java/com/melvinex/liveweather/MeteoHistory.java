/*
 * Immutable record of one city's temperature on one day. Coordinates are read through its
 * GeoLocation, which is serialized along with it, and the day is kept as text and parsed on
 * demand.
 */
package com.melvinex.liveweather;

import com.melvinex.liveweather.Util.SUN.GeoLocation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A temperature record: the place, the temperature in Celsius, its day (yyyy-MM-dd) and details.
 */
public class MeteoHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String city;
    private final GeoLocation location;
    private final String temperature;
    private final String date;
    private final String details;

    public MeteoHistory(String city, GeoLocation location, String temperature, String date, String details) {
        this.city = city;
        this.location = location;
        this.temperature = temperature;
        this.date = date;
        this.details = details;
    }

    public String getCity() {
        return city;
    }

    /**
     * Throws NullPointerException when the record was built without a location.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getTemperature() {
        return temperature;
    }

    public String getDetails() {
        return details;
    }

    public Date getParsedDate() {
        try {
            // A format built on each call shares no state between threads. Text in yyyy-MM-dd form
            // parses to local midnight of that day, and unparsable text gives null rather than an
            // exception.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
