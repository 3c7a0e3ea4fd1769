/*
 * Holds one observation of the current weather as a serializable bean. The constructor fills the
 * condition, temperature, humidity, icon, wind text, date, wind angle and speed. Pressure, wind
 * chill, dew point, visibility, icon resource and long day name stay unset until their setters
 * run. The temperature getters that take a Context pass the stored strings to Util for conversion
 * to the preferred unit. constructWindCondition builds its wind text from the angle and speed, not
 * from the stored windCondition string.
 */
package com.melvinex.liveweather.MODEL;

import android.content.Context;

import com.melvinex.liveweather.Util.Util;

import java.io.Serializable;
import java.util.Locale;

/**
 * L'encapsulation des actuelles conditions.
 *
 */
public class CurrentConditions implements Serializable {


	/**
	 * Fixed so that saved instances of this class can still be read back by Java serialization
	 * while the fields stay compatible.
	 */
	private static final long serialVersionUID = 6715397776243233860L;

	private String condition;
    private String temperature;
    private String humidity;
    private String icon;
    private String windCondition;
    private String dateTime;
    /**
     * May be null; constructWindCondition then leaves out the direction part.
     */
    private Float angleForWind;
    /**
     * Read as metres per second, since constructWindCondition multiplies it by 3.6 to get km/h.
     */
    private double windSpeed;
    private String pressure;
    private String windchill;
    private String dewpoint;
    private String visibility;
    private int iconResId;
    private String dayOfWeekLong;


	/**
	 * The int windSpeed is widened to the double field, and winddir becomes angleForWind.
	 */
	public CurrentConditions(String condition, String temperature, String humidity, String icon, String windCondition, String dateTime, Float winddir, int windSpeed) {
        this.condition = condition;
        this.temperature = temperature;
        this.humidity = humidity;
        this.icon = icon;
        this.windCondition = windCondition;
        this.dateTime = dateTime;
        this.angleForWind = winddir;
        this.windSpeed = windSpeed;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWindCondition() {
        return windCondition;
    }

    public void setWindCondition(String windCondition) {
        this.windCondition = windCondition;
    }

    /**
     * With angle 90 and speed 5, the result is Util's direction for 90, then " - 18.0 km/h"; with
     * a null angle it is just "18.0 km/h".
     */
    public String constructWindCondition() {
        String result = "";
        if (angleForWind!=null) {
            result = Util.getDirectionFromAngle(angleForWind) + " - ";
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        result = result + String.format(Locale.US, "%.1f", (windSpeed * 3.6)) + " km/h";
        return result;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Float getAngleForWind() {
        return angleForWind;
    }

    public void setAngleForWind(Float angleForWind) {
        this.angleForWind = angleForWind;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getTemperatureInPreferredUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, temperature);
    }

    /**
     * Same conversion as the method above, but the true flag asks Util to append the unit.
     */
    public String getTemperatureInPreferredUnitWithUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, temperature, true);
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getWindchill() {
        return windchill;
    }

    public void setWindchill(String windchill) {
        this.windchill = windchill;
    }

    public String getDewpoint() {
        return dewpoint;
    }

    /**
     * The dew point is converted like the temperature, and the unit is always appended.
     */
    public String getDewpointInPreferredUnit(Context ctx) {
        return Util.getTemperatureInPreferredUnit(ctx, dewpoint, true);
    }

    public void setDewpoint(String dewpoint) {
        this.dewpoint = dewpoint;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * Stays 0 until setIconResId is called.
     */
    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setDayOfWeekLong(String day) {
        this.dayOfWeekLong = day;
    }

    public String getDayOfWeekLong() {
        return this.dayOfWeekLong;
    }

}
