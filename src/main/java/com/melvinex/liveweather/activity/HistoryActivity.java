/*
 * Two buttons open the same map screen, and a boolean extra tells it whether to show the hottest
 * or the coldest records. The chart of monthly averages is filled on each resume from a string
 * array and the current text colours. That way a change made in the settings shows on return.
 */
package com.melvinex.liveweather.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvinex.liveweather.AverageTempsView;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens the hottest and coldest records maps, and charts the monthly average temperatures.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private AverageTempsView averageTempsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        findViewById(R.id.hottest).setOnClickListener(this);
        findViewById(R.id.coldest).setOnClickListener(this);
        averageTempsView = (AverageTempsView) findViewById(R.id.averageTemps);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Monthly "low;high" pairs in Celsius, read again so a new unit shows.
        ArrayList<String[]> months = new ArrayList<String[]>();
        for (String month : getResources().getStringArray(R.array.average_temps)) {
            // Splitting on ";" turns "-2;6" into {"-2", "6"}, while an entry without ";" gives a
            // single element.
            months.add(month.split(";"));
        }
        averageTempsView.setAnnualConditions(months);
        HashMap<String, String> colors = Util.getColorsFromPreferences(getApplicationContext());
        // The stored colours come as "#AARRGGBB", a form parseColor accepts.
        averageTempsView.applyTextColor(Color.parseColor(colors.get("textColor")), Color.parseColor(colors.get("secondTextColor")));
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, MapHistoryActivity.class);
        // True for the hottest button and false for any other clicked view, here only the coldest
        // one.
        intent.putExtra("MAP_HISTORY_TYPE", view.getId() == R.id.hottest);
        startActivity(intent);
    }
}
