package com.melvinex.liveweather.Util;

import java.util.ArrayList;

/**
 * State shared between screens: the push registration token and the other apps fetched at start
 * (names, links and icons at the same index, and the account link).
 */
public class Utils {

    public static String DEVICE_ID = null;

    public static String acc_link = null;

    public static ArrayList<String> listIcon = new ArrayList<String>();
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> listUrl = new ArrayList<String>();
}
