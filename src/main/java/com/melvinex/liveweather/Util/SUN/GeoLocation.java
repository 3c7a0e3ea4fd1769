/*
 * Carries a place's name, coordinates, country codes and time zone for the sun and weather
 * lookups. The country code can come from the four-argument constructor or from its setter. The
 * time zone starts as the device's zone and can be replaced. Callers should check
 * isLatAndLongPresent before using the coordinates, since a name-only place holds NaN there.
 */
package com.melvinex.liveweather.Util.SUN;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A named place with its coordinates. NaN coordinates mean the place is only known by name.
 */
public class GeoLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String locationName;
	private double latitude;
	private double longitude;
	private String countryCode;
	private String realCountryCode;
	/**
	 * Read when the object is built, so a later change of the device's zone does not reach
	 * existing instances.
	 */
	private TimeZone timeZone = TimeZone.getDefault();

	public GeoLocation(String locationName, double latitude, double longitude) {
		this.locationName = locationName;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeoLocation(String locationName, double latitude, double longitude, String countryCode) {
		this(locationName, latitude, longitude);
		this.countryCode = countryCode;
	}

	public String getLocationName() {
		return locationName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Both values must be numbers: NaN in either one, as in (NaN, 2.35), counts as absent.
	 */
	public boolean isLatAndLongPresent() {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setRealCountryCode(String realCountryCode) {
		this.realCountryCode = realCountryCode;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
