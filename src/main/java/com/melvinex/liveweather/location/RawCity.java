package com.melvinex.liveweather.location;

import com.melvinex.liveweather.Util.Util;

import java.io.Serializable;

/**
 * One city entry from a text line "City|Lat;Lng;Dec;DST", with every value kept as a string.
 */
public class RawCity implements Serializable {
    //City|Lat;Lng;Dec;DST

    /**
     * Country name
     */
    public String country;

    /**
     * City Name
     */
    public String name;
    /**
     * Latitude from -90 to + 90 degree  d
     */
    public String lat;
    /**
     * Longitude from -180 to + 180 degree d
     */
    public String lng;
    public String dec;
    /**
     * Daylight Saving Time
     */
    public String dst;

    /**
     * Only country and name are set here. The other fields stay null until fromStr fills them.
     */
    public RawCity(String country, String name) {

        this.country = country;
        this.name = name;
    }

    /**
     * True only when all six fields are non-null and non-empty. Numeric content is not checked.
     */
    public boolean isComplete() {
        return !(country == null || "".equals(country)
                || name == null || "".equals(name)
                || lat == null || "".equals(lat)
                || lng == null || "".equals(lng)
                || dec == null || "".equals(dec)
                || dst == null || "".equals(dst));
    }

    /**
     * Convert the latitude into double value
     */
    public double doubleLat() {
        // Throws on a null or non-numeric latitude, so check isComplete first.
        return Double.parseDouble(lat);
    }

    /**
     * Convert the longitude into double value
     */
    public double doubleLng() {
        return Double.parseDouble(lng);
    }

    /**
     * Parse a raw line with the format City|Lat;Lng;Dec;DST
     *
     * @param country may be specified
     * @param str     is a String
     */
    public static RawCity fromStr(String country, String str) {
        // Parsing stops at the first missing piece, and fields already assigned keep their values.
        // A line without "|" keeps the whole line as name.
        RawCity rawcity = new RawCity(country, str);

        if (str != null) {

            try {

                rawcity.country = country;
                // The "|" is escaped because split takes a regular expression.
                String[] tmp = str.split("\\|");
                rawcity.name = tmp[0];
                String[] tmp1 = tmp[1].split(";");
                rawcity.lat = tmp1[0];
                rawcity.lng = tmp1[1];
                rawcity.dec = tmp1[2];
                rawcity.dst = tmp1[3];
            } catch (Exception e) {
            }
        }
        return rawcity;
    }

    public static String keyCoord(RawCity rawcity) {
        String str = null;

        if (rawcity != null) {
            try {
                // Gives "lat;lng" in the cache format, or null when the city is null or a
                // coordinate does not parse.
                str = Util.GPS_CACHE_FORMATTER.format(Double.parseDouble(rawcity.lat))
                        + ";"
                        + Util.GPS_CACHE_FORMATTER.format(Double.parseDouble(rawcity.lng));
            } catch (Exception e) {
            }
        }
        return str;
    }
}
