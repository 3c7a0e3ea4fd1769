/*
 * Keeps a process-wide catalogue of countries and cities read from a raw text resource, indexed
 * three ways. Cities are grouped by country in file order, keyed by "name, country" in a trie for
 * prefix search, and keyed by coordinates. asyncLoadRaw starts a LoadLocationsTask only when
 * nothing is loaded and no load runs. loadRaw does the parsing and keeps LOADING true while it
 * works. Every query checks LOADING and returns an empty list, or null for coordinate lookups,
 * while it is set. Registered listeners receive onEnd each time notifyListeners runs.
 */
package com.melvinex.liveweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.LoadLocationsTask;
import com.melvinex.liveweather.location.RawCity;
import com.melvinex.liveweather.location.UtilLocations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class Locations {

    public interface LoadingListener {
        void onEnd();
    }

    /**
     * Maps each country to its raw city lines, keeping the order in which countries first appear
     * in the file.
     */
    public static final LinkedHashMap<String, ArrayList<String>> RAW = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Maps a coordinate key to every city that shares it, so one key can hold several cities.
     */
    public static final HashMap<String, ArrayList<RawCity>> GPS_CITIES = new HashMap<String, ArrayList<RawCity>>();
    /**
     * Keys are "name, country" and values are the parsed RawCity objects.
     */
    public static final PatriciaTrie TRIE = new PatriciaTrie<RawCity>();
    public static final ArrayList<LoadingListener> LISTENERS = new ArrayList<LoadingListener>();
    /**
     * True only while loadRaw runs; the queries treat it as "no data yet".
     */
    private static boolean LOADING = false;

    @SuppressLint("NewApi")
    public static void asyncLoadRaw(Context ctx) {
        if (!LOADING) {
            // The load starts only if both the country map and the trie are empty, so a finished
            // load is not repeated.
            if (RAW.isEmpty() && TRIE.isEmpty()) {
                LoadLocationsTask task = new LoadLocationsTask(ctx);
                // From Honeycomb on, execute runs tasks one after another, so the thread pool
                // executor is used to let this load run in parallel with other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }
    }

    public static void loadRaw(Context ctx) {
        LOADING = true;
        try {
            RAW.clear();
            TRIE.clear();
            String country = null;
            // Lines starting with # open a country, lines starting with ~ add a city to the latest
            // country, and other lines are ignored. For example, "#France" followed by "~Paris"
            // files Paris under France.
            ArrayList<String> fileLines = UtilLocations.readRawTextFile(ctx, R.raw.locations);
            for (String line : fileLines) {
                // Get countries
                if (line.startsWith("#")) {
                    country = line.substring(1);
                }
                // Get cities
                else if (line.startsWith("~")) {
                    String cityStr = line.substring(1);
                    // Normal cities
                    ArrayList<String> cities = RAW.get(country);
                    if (cities != null) {
                        cities.add(cityStr);
                    } else {
                        cities = new ArrayList<String>();
                        cities.add(cityStr);
                    }
                    // For a new list this stores it; for an existing list it re-puts the same
                    // object.
                    RAW.put(country, cities);
                    // Trie cities
                    RawCity city = RawCity.fromStr(country, cityStr);
                    // A later city with the same name and country replaces the earlier trie entry.
                    TRIE.put(city.name + ", " + country, city);
                    // Trie with coord
                    String keyCoord = RawCity.keyCoord(city);
                    // A city without a coordinate key is left out of this index only.
                    if (keyCoord != null) {
                        ArrayList<RawCity> gpsCities = GPS_CITIES.get(keyCoord);
                        if (gpsCities == null) {
                            gpsCities = new ArrayList<RawCity>();
                        }
                        gpsCities.add(city);
                        GPS_CITIES.put(keyCoord, gpsCities);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Any exception ends the read but keeps what was parsed so far, and LOADING is reset
        // either way.
        LOADING = false;
    }


    public static ArrayList<String> getCountries() {
        ArrayList<String> result = new ArrayList<String>();
        if (!LOADING) {
            for (Map.Entry<String, ArrayList<String>> entry : RAW.entrySet()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Case-sensitive prefix match on the country name; an empty prefix returns every country.
     */
    public static ArrayList<String> getCountries(String countryPrefix) {
        ArrayList<String> result = new ArrayList<String>();
        if (!LOADING) {
            for (Map.Entry<String, ArrayList<String>> entry : RAW.entrySet()) {
                String name = entry.getKey();
                if (name.startsWith(countryPrefix)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    /**
     * Each call parses the stored lines into new RawCity objects.
     */
    public static ArrayList<RawCity> getCities(String country) {
        ArrayList<RawCity> result = new ArrayList<RawCity>();
        if (!LOADING) {
            ArrayList<String> rawCities = RAW.get(country);
            if (rawCities != null && !rawCities.isEmpty()) {
                Iterator<String> citer = rawCities.iterator();
                while (citer.hasNext()) {
                    result.add(RawCity.fromStr(country, citer.next()));
                }
            }
        }
        return result;
    }

    public static ArrayList<RawCity> getCities(String country, String city) {
        ArrayList<RawCity> result = new ArrayList<RawCity>();
        if (!LOADING) {
            ArrayList<String> rawCities = RAW.get(country);
            if (rawCities != null && !rawCities.isEmpty()) {
                Iterator<String> citer = rawCities.iterator();
                while (citer.hasNext()) {
                    String cityStr = citer.next();
                    // The prefix is matched against the start of the raw stored line.
                    if (cityStr.startsWith(city)) {
                        result.add(RawCity.fromStr(country, cityStr));
                    }
                }
            }
        }
        return result;
    }

    public static ArrayList<Object> getLocations(String locationName) {
        ArrayList<Object> result = new ArrayList<Object>();
        if (!LOADING) {
            // prefixMap yields every entry whose key starts with the text, in the trie's key
            // order; e.g. "Par" matches "Paris, France".
            Collection<Object> values = TRIE.prefixMap(locationName).values();
            Iterator<Object> iter = values.iterator();
            while (iter.hasNext()) {
                result.add(iter.next());
            }
        }
        return result;
    }

    public static ArrayList<RawCity> getCitiesFromGPS(double latitude, double longitude) {
        // The key is both coordinates formatted with GPS_CACHE_FORMATTER and joined by ";". A hit
        // needs this text to equal the key RawCity.keyCoord produced at load, and a miss returns
        // null.
        if (LOADING) return null;
        else return GPS_CITIES.get(Util.GPS_CACHE_FORMATTER.format(latitude) + ";" + Util.GPS_CACHE_FORMATTER.format(longitude));
    }

    public static ArrayList<RawCity> getCitiesFromGPS(Location location) {
        if (location != null && !LOADING) {
            return getCitiesFromGPS(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * Duplicates are allowed, so a listener added twice receives onEnd twice.
     */
    public static void addListener(LoadingListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(LoadingListener listener) {
        if (listener != null) {
            // Removes one occurrence of the listener.
            LISTENERS.remove(listener);
        }
    }

    public static void removeAllListeners() {
        LISTENERS.clear();
    }

    /**
     * Calls onEnd on each listener in the order it was added.
     */
    public static void notifyListeners() {
        Iterator<LoadingListener> lIterator = LISTENERS.iterator();
        while (lIterator.hasNext()) {
            lIterator.next().onEnd();
        }
    }

    public static boolean isLoading() {
        return LOADING;
    }
}
