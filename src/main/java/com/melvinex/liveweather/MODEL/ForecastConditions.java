/*
 * Holds the forecast for one day: low and high temperatures, icon, condition and the long day
 * name, plus a growing list of HoursForecasts for that day. Both constructors create an empty hour
 * list, so the list is never null even when no hours are added. Callers append entries one at a
 * time through addHoursForecasts. The temperature methods that take a Context hand the stored
 * strings to Util for conversion to the preferred unit, with or without the unit text.
 */
package com.melvinex.liveweather.MODEL;

import android.content.Context;

import com.melvinex.liveweather.Util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * L'encapsulation des prévisions.
 *
 */
public class ForecastConditions implements Serializable {

	/**
	 * Fixed so that Java serialization can read back saved forecasts while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2794343055346902048L;

	private String dayOfWeek;
    private String lowTemperature;
    private String highTemperature;
    private String icon;
    private String condition;
    private String dayOfWeekLong;
    /**
     * Boxed, so it stays null until set, unlike the int field in CurrentConditions.
     */
    private Integer iconResId;
    /**
     * Serialized together with the day, so each HoursForecasts element must itself be
     * serializable, which it is.
     */
    private List<HoursForecasts> hoursForecasts;


	/**
	 * Leaves the icon and condition null; the other constructor sets them.
	 */
	public ForecastConditions(String dayOfWeek, String lowTemperature, String highTemperature) {
        this.hoursForecasts = new ArrayList<HoursForecasts>();
        this.dayOfWeek = dayOfWeek;
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }

    public ForecastConditions(String dayOfWeek, String lowTemperature, String highTemperature, String icon, String condition) {
        this.hoursForecasts = new ArrayList<HoursForecasts>();
        this.dayOfWeek = dayOfWeek;
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
        this.icon = icon;
        this.condition = condition;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(String lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(String highTemperature) {
        this.highTemperature = highTemperature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    
    /**
     * The true flag makes Util append the unit to the converted high temperature.
     */
    public String getHighTemperatureInPreferredUnitWithUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, this.highTemperature, true);
    }

    public String getHighTemperatureInPreferredUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, this.highTemperature);
    }

    public String getLowTemperatureInPreferredUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, this.lowTemperature);
    }

    public String getLowTemperatureInPreferredUnitWithUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, this.lowTemperature, true);
    }

    public String getDayOfWeekLong() {
        return dayOfWeekLong;
    }

    public void setDayOfWeekLong(String day) {
        this.dayOfWeekLong = day;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Appends in call order and accepts duplicates; there is no sorting by hour.
     */
    public void addHoursForecasts(HoursForecasts hoursFor) {
        this.hoursForecasts.add(hoursFor);
    }

    /**
     * Returns the live list, so changes made by a caller also change this forecast.
     */
    public List<HoursForecasts> getHoursForecasts() {
        return this.hoursForecasts;
    }

}
