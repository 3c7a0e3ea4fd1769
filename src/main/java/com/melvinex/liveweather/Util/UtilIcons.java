/*
 * Maps weather icon codes to drawable resources, with a sunny drawable as the fallback for any
 * code that has no entry.
 */
package com.melvinex.liveweather.Util;

import com.melvinex.liveweather.R;

import java.util.HashMap;

public class UtilIcons {

    /**
     * Filled once when the class loads; codes ending in d map to daytime drawables and those
     * ending in n to moon drawables, except the 50 pair, which both map to fog.
     */
    public static final HashMap<String, Integer> MAP_ICONS = new HashMap<>();

    /* Initialize map icon for OpenWeatherMap */
    static {
        MAP_ICONS.put("01d", R.drawable.sunny);
        MAP_ICONS.put("01n", R.drawable.moon);
        MAP_ICONS.put("02d", R.drawable.partly_cloudy);
        MAP_ICONS.put("02n", R.drawable.moon_partly_cloudy);
        MAP_ICONS.put("03d", R.drawable.mostly_cloudy);
        MAP_ICONS.put("03n", R.drawable.moon_cloudy);
        MAP_ICONS.put("04d", R.drawable.cloudy);
        MAP_ICONS.put("04n", R.drawable.moon_cloudy);
        MAP_ICONS.put("09d", R.drawable.storm);
        MAP_ICONS.put("09n", R.drawable.moon_rain);
        MAP_ICONS.put("10d", R.drawable.chance_of_rain);
        MAP_ICONS.put("10n", R.drawable.moon_rain);
        MAP_ICONS.put("11d", R.drawable.thunderstorm);
        MAP_ICONS.put("11n", R.drawable.moon_chance_of_storm);
        MAP_ICONS.put("13d", R.drawable.snow);
        MAP_ICONS.put("13n", R.drawable.moon_snow);
        MAP_ICONS.put("50d", R.drawable.fog);
        MAP_ICONS.put("50n", R.drawable.fog);
    }

    /**
     * Method to get an icon for a condition
     *
     * @param icon the weather condition
     * @return the right icon
     */
    public static int icon(String icon) {
        // HashMap accepts a null key here, so null and unknown codes both return null and fall
        // through to sunny: "04n" gives moon_cloudy, while "99x" gives sunny.
        Integer tmp = MAP_ICONS.get(icon);

        if (tmp == null) {
            tmp = R.drawable.sunny;
        }

        return tmp;
    }

}
