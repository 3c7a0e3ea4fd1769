/*
 * Holds one city's weather: current conditions, a forecast list, a location, sunrise and sunset,
 * and update times, plus a numeric id. Ids come from a class-wide counter that the no-argument
 * constructor and putIdToNext advance; the counter is static, so it is not part of the serialized
 * state. Getters that read the location fall back to NaN, null or the default time zone when no
 * location is set. isOutOfDate compares lastUpdate with the clock to decide whether the data is
 * stale.
 */
package com.melvinex.liveweather.Util;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.Util.SUN.GeoLocation;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Meteo implements Serializable {
	private static final long serialVersionUID = 2946843325554547794L;

	/**
	 * Shared by every instance and restarts at 0 whenever the class is loaded.
	 */
	private static long NEXT_ID = 0;

	private String city;
	private CurrentConditions currentConditions;
	private List<ForecastConditions> forecastConditionses = new LinkedList<>();
	private GeoLocation location;

	private boolean isCityInError;

	private Date lastUpdate;
	private Date currentDate;
	private Date sunrise;
	private Date sunset;

	private long id;

	/**
	 * Leaves id at its default 0 and does not touch the counter.
	 */
	public Meteo(String city, CurrentConditions currentConditions, GeoLocation location) {
		this.city = city;
		this.currentConditions = currentConditions;
		this.location = location;
	}

	public Meteo() {
		// Takes the counter's current value, then advances it: with the counter at 3, id becomes 3
		// and the counter becomes 4.
		id = NEXT_ID;
		NEXT_ID++;
	}

	public boolean isCityInError() {
		return isCityInError;
	}

	public void setCityInError(boolean isCityInError) {
		this.isCityInError = isCityInError;
	}

	public CurrentConditions getCurrentConditions() {
		return this.currentConditions;
	}

	public void setCurrentConditions(CurrentConditions currentConditions) {
		this.currentConditions = currentConditions;
	}

	/**
	 * Returns the list itself, so changes made by callers show up in this object.
	 */
	public List<ForecastConditions> getForecastConditionses() {
		return forecastConditionses;
	}

	public void addForecastConditions(ForecastConditions forecastConditions) {
		this.forecastConditionses.add(forecastConditions);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getId() {
		return id;
	}

	/**
	 * Advances the counter first, then copies it: with the counter at 3, both the counter and id
	 * end at 4.
	 */
	public void putIdToNext() {
		NEXT_ID++;
		id = NEXT_ID;
	}

	public Date getSunrise() {
		return sunrise;
	}

	public void setSunrise(Date sunrise) {
		this.sunrise = sunrise;
	}

	public Date getSunset() {
		return sunset;
	}

	public void setSunset(Date sunset) {
		this.sunset = sunset;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : Double.NaN;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : Double.NaN;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Data counts as stale when it was never updated or when more than 15 minutes have passed: a
	 * lastUpdate of 10:00 sets a limit of 10:15, so 10:16 returns true and exactly 10:15 returns
	 * false.
	 */
	public boolean isOutOfDate() {
		boolean isOutOfDate = false;

		if (lastUpdate == null) {
			isOutOfDate = true;
		} else {
			Calendar lastCalendar = Calendar.getInstance(TimeZone.getDefault());
			lastCalendar.setTime(lastUpdate);
			lastCalendar.add(Calendar.MINUTE, 15);

			Calendar nowCalendar = Calendar.getInstance(TimeZone.getDefault());
			nowCalendar.setTime(new Date());

			isOutOfDate = nowCalendar.after(lastCalendar);
		}

		return isOutOfDate;
	}

	public String getLastUpdateFormatted() {
		// With no update recorded, the current time is formatted instead.
		Date lastUp = lastUpdate != null ? lastUpdate : new Date();

		return Util.LAST_UPDATE_FORMATTER.format(lastUp);
	}

	public String getCurrentDateFormatted() {
		String currentDateFormatted = "";

		if (currentDate != null) {
			currentDateFormatted = Util.CURRENT_DATE_FORMATTER.format(currentDate);
		}

		return currentDateFormatted;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public String getCountryCode() {
		return location != null ? location.getCountryCode() : null;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public void setLocation(GeoLocation location) {
		this.location = location;
	}

	public void setTimeZone(TimeZone timeZone) {
		// Without a location the time zone is dropped, and getTimeZone keeps returning the device
		// default.
		if (location != null) {
			location.setTimeZone(timeZone);
		}
	}

	public TimeZone getTimeZone() {
		return location != null ? location.getTimeZone() : TimeZone.getDefault();
	}

	public void setForecastConditions(List<ForecastConditions> forecastConditions) {
		// Replaces the list reference rather than copying it; later addForecastConditions calls
		// append to the list passed here, and a null argument makes them throw.
		forecastConditionses = forecastConditions;
	}
}
