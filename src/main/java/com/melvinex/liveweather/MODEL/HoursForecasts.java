/*
 * Holds the forecast for one time slot of a day, with the same temperature, icon and condition
 * fields as ForecastConditions plus an hour label and a wind text. The wind text is not passed in
 * directly; constructWindCondition computes it from a speed and a direction. getWind returns null
 * until that method has been called. The temperature methods that take a Context convert the
 * stored strings to the preferred unit through Util.
 */
package com.melvinex.liveweather.MODEL;

import android.content.Context;

import com.melvinex.liveweather.Util.Util;

import java.io.Serializable;
import java.util.Locale;

/**
 * L'encapsulation des prévisions par heure du jour.
 *
 */
public class HoursForecasts implements Serializable {

	/**
	 * Fixed so that Java serialization can read saved instances while the fields stay compatible.
	 */
	private static final long serialVersionUID = -1228412354088960504L;

	private String dayOfWeek;
    private String lowTemperature;
    private String highTemperature;
    private String icon;
    private String condition;
    private String dayOfWeekLong;
    private Integer iconResId;
    /**
     * Set only by constructWindCondition; there is no setter.
     */
    private String wind;
    /**
     * Free-form label set by the caller; nothing here parses it.
     */
    private String hour;

    /**
     * Leaves the icon, condition, hour and wind null until they are set.
     */
    public HoursForecasts(String dayOfWeek, String lowTemperature, String highTemperature) {
        this.dayOfWeek = dayOfWeek;
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }

    public HoursForecasts(String dayOfWeek, String lowTemperature, String highTemperature, String icon, String condition) {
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
     * The true flag makes Util append the unit to the converted value.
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

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * Speed is taken as m/s; with speed 5 and dir 270 the text is Util's direction for 270.0f,
     * then " - 18.0 km/h". Unlike CurrentConditions, the direction part is always present.
     */
    public void constructWindCondition(double speed, double dir) {
        wind = Util.getDirectionFromAngle((float) dir) + " - ";
        // Locale.US keeps a dot as the decimal separator.
        wind = wind + String.format(Locale.US, "%.1f", (speed * 3.6)) + " km/h";
    }

    public String getWind() {
        return wind;
    }
}
