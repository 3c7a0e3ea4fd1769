/*
 * Builds the spoken weather text by filling the placeholders of a string resource with the date,
 * city, temperature and condition of a Meteo's current conditions.
 */
package com.melvinex.liveweather;

import android.content.Context;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pour organiser les formattages
 *
 */
public class UtilTTS {


    /**
     * Shared static formatter; the pattern is in the device's default locale.
     */
    public static final SimpleDateFormat DAY_COMPLETE_FORMATTER = new SimpleDateFormat("EEEE d MMMM yyyy");


    public static String formatTextMeteo(Context act, Meteo meteo) {
        CurrentConditions cc = meteo.getCurrentConditions();
        String tpl = act.getString(R.string.play_meteo_txt);
        // Today's date is the fallback, kept if the stored long day name cannot be parsed.
        String date = DAY_COMPLETE_FORMATTER.format(new Date());
        try {
            date = DAY_COMPLETE_FORMATTER.format(Util.DAY_LONG_FORMATTER.parse(cc.getDayOfWeekLong()));
        } catch (ParseException ignored) {
        }
        String str = tpl.replace("#date#", date);
        str = str.replace("#city#", meteo.getCity());
        // "21°C" becomes "21", then the degrees resource, then " Celsius"; C is replaced before
        // the degree sign.
        str = str.replace("#temp#", cc.getTemperatureInPreferredUnitWithUnit(act)
                .replace("C"," Celsius")
                .replace("F"," Farenheit")
                .replace("°", act.getString(R.string.degrees)));
        str = str.replace("#conditions#", cc.getCondition());
        return str;
    }

}
