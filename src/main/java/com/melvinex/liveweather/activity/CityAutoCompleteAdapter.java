/*
 * Filters on a worker thread: it trims and capitalizes the typed text and asks the locations index
 * for matches. On the UI thread it then replaces both the displayed "name, country" strings and
 * the parallel RawCity list, so position i maps to rawCities entry i. getRawCity reads that list
 * back after a suggestion is picked.
 */
package com.melvinex.liveweather.activity;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.melvinex.liveweather.Locations;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.location.RawCity;

import java.util.ArrayList;

/**
 * Suggests "City, Country" entries of the locations index whose name starts with the typed text.
 */
public class CityAutoCompleteAdapter extends ArrayAdapter<String> {

    /**
     * Kept in step with the displayed strings: entry i is the city behind suggestion i.
     */
    private ArrayList<RawCity> rawCities = new ArrayList<RawCity>();

    public CityAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    public RawCity getRawCity(int position) {
        // A position past the list, as after a newer filter has shrunk it, gives null.
        return position < rawCities.size() ? rawCities.get(position) : null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<RawCity> found = new ArrayList<RawCity>();
                if (constraint != null) {
                    // "  paris " becomes "Paris", so the index is searched with the capitalized
                    // form.
                    for (Object city : Locations.getLocations(Util.capitalize(constraint.toString().trim()))) {
                        found.add((RawCity) city);
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                rawCities = (ArrayList<RawCity>) results.values;
                // Notification is held off while clearing and adding, so the list redraws once at
                // the end rather than once per entry.
                setNotifyOnChange(false);
                clear();
                for (RawCity city : rawCities) {
                    add(city.name + ", " + city.country);
                }
                notifyDataSetChanged();
            }
        };
    }
}
