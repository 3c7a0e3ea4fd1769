/*
 * Picks one of five OpenWeather app identifiers at random for each request, so that calls are
 * spread across them.
 */
package com.melvinex.liveweather;

import java.util.Random;

public class OpenWeather {

    public static Random RANDOM=new Random();

    public static final String APP_ID_1 = "YOUR_OPENWEATHER_APP_ID_1";
    public static final String APP_ID_2 = "YOUR_OPENWEATHER_APP_ID_2";
    public static final String APP_ID_3 = "YOUR_OPENWEATHER_APP_ID_3";
    public static final String APP_ID_4 = "YOUR_OPENWEATHER_APP_ID_4";
    public static final String APP_ID_5 = "YOUR_OPENWEATHER_APP_ID_5";

    public static  String appId(){
        // nextDouble lies in [0, 1), and each branch below covers a band of width 0.2, giving each
        // id an equal chance; for example, 0.65 gives APP_ID_2.
        double nb = RANDOM.nextDouble();
        return (nb)>0.8? APP_ID_1 : (nb)>0.6?APP_ID_2 :(nb)>0.4?APP_ID_3 :(nb)>0.2?APP_ID_4 :APP_ID_5 ;
    }

}
