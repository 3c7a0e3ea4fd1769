/*
 * Shows a country map in a MapCountryView that is given this activity in onCreate, and displays a
 * popup with one city's conditions. The country drawable, city name array and title come from
 * intent extras, defaulting to France resources, or from saved state after recreation.
 * displayMeteo stores the Meteo and opens a managed dialog that onPrepareDialog fills, falling
 * back on the first forecast when current values are missing; the dialog's details button opens
 * MeteoActivity with the stored Meteo.
 */
package com.melvinex.liveweather.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.MapCountryView;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;

import java.util.HashMap;
import java.util.List;

public class MapCountryActivity extends AppCompatActivity {
    /**
     * Three -1 ids with a null cities array mean the map has not been configured; only then are
     * the intent extras read.
     */
    private int drawableCountryId = -1, arrayCountryId = -1, nameCountryId = -1;
    private String cities[];
    private MapCountryView mapCountryView;
    private ProgressBar progressBar;
    /**
     * Last Meteo passed to displayMeteo; read by the details button and saved in instance state.
     */
    private Meteo meteo;
    public final static int DIALOG_CITY_ID = 818818;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_country);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        setupViews();
        mapCountryView.setMapCountryActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Configuration is skipped while the progress bar is visible.
        if (progressBar.getVisibility() == View.GONE) {
            configureMapCountryView();
        }
    }

    /**
     * Only a configuration taken from the intent triggers a weather load; restored values just
     * reapply title, drawable and cities. Example: first launch with no extras uses map_france,
     * the france array and map_france title, then loads weather.
     */
    private void configureMapCountryView() {
        boolean defaultCountry = false;
        if (drawableCountryId == -1 && arrayCountryId == -1 && nameCountryId == -1 && cities == null) {
            defaultCountry = true;
            Intent intent = getIntent();
            drawableCountryId = intent.getIntExtra("countryDrawable", R.drawable.map_france);
            arrayCountryId = intent.getIntExtra("arrayCountry", R.array.france);
            nameCountryId = intent.getIntExtra("nameCountry", R.string.map_france);
            cities = getResources().getStringArray(arrayCountryId);
        }
        setTitle(nameCountryId);
        mapCountryView.setCountryDrawable(drawableCountryId);
        mapCountryView.setCities(cities);
        if(defaultCountry) {
            mapCountryView.loadMeteoForCities();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_country_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leads to WorldMeteoActivity, rebuilding the back stack when it belongs to
                // another task.
                Intent upIntent = new Intent(this, WorldMeteoActivity.class);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            case R.id.refreshMapCountry:
                // Reloads every city regardless of any earlier load.
                mapCountryView.loadMeteoForCities();
                break;
            case R.id.showMeteo:
                mapCountryView.showMeteo();
                break;
            case R.id.showTemp:
                mapCountryView.showTemp();
                break;
            case R.id.showWind:
                mapCountryView.showWind();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CITY_ID:
                dialog = createCityDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Reads "meteo" from args before the switch, so args must be non-null, as displayMeteo
     * guarantees. If the Meteo or its current conditions are null, the views are left as they
     * were.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        Meteo meteo = (Meteo) args.getSerializable("meteo");
        switch (id) {
            case DIALOG_CITY_ID:
                if (meteo != null && meteo.getCurrentConditions() != null) {
                    Bitmap icon = null;
                    CurrentConditions currentConditions = meteo.getCurrentConditions();
                    Context context = getApplicationContext();
                    HashMap<String, String> mapColors = Util.getColorsFromPreferences(context);
                    // Both colours are parsed from preferences on every showing, so changed
                    // preferences take effect at once.
                    int textColor = Color.parseColor(mapColors.get("textColor"));
                    int secondTextColor = Color.parseColor(mapColors.get("secondTextColor"));
                    TextView day = (TextView) dialog.findViewById(R.id.day);
                    day.setText(currentConditions.getDayOfWeekLong());
                    day.setTextColor(textColor);

                    // UtilIcons.icon's result is used as a drawable id; decodeResource gives null
                    // if it cannot be decoded, which triggers the fallback below.
                    icon = BitmapFactory.decodeResource(getResources(),
                            UtilIcons.icon(currentConditions.getIcon()));

                    String temp, cond;
                    // A value shorter than two characters, such as a one-character string, counts
                    // as missing and is replaced by the forecast high.
                    temp = currentConditions.getTemperatureInPreferredUnitWithUnit(context);
                    cond = currentConditions.getCondition();

                    // Fall back to the first forecast when current conditions are incomplete
                    if(icon == null || temp == null|| temp.length() < 2 || cond == null || "".equals(cond)) {
                        List<ForecastConditions> forecastConditionses = meteo.getForecastConditionses();
                        // The fallback applies when a forecast exists; the first one is used.
                        if (forecastConditionses != null && !forecastConditionses.isEmpty()) {
                            ForecastConditions forecastConditions = forecastConditionses.get(0);
                            if (icon == null) {
                                // The forecast icon is loaded by path through
                                // Util.getBitmapFromPath, unlike the current icon, which is
                                // decoded as a resource.
                                icon = Util.getBitmapFromPath(getApplicationContext(), forecastConditions.getIcon());
                            }
                            if (temp == null|| temp.length() < 2) {
                                temp = forecastConditions.getHighTemperatureInPreferredUnit(context);
                            }
                            if (cond == null||"".equals(cond)) {
                                cond = forecastConditions.getCondition();
                            }
                        }
                    }


                    ImageView img = (ImageView) dialog.findViewById(R.id.img);
                    img.setImageBitmap(icon);

                    TextView temperature = (TextView) dialog.findViewById(R.id.temp);
                    temperature.setText(temp);
                    temperature.setTextColor(textColor);

                    TextView condition = (TextView) dialog.findViewById(R.id.condition);
                    // A trailing space is appended to the condition text.
                    condition.setText(cond + " ");
                    condition.setTextColor(secondTextColor);
                    TextView city = (TextView) dialog.findViewById(R.id.city);
                    city.setText(meteo.getCity());
                    city.setTextColor(textColor);
                    Button showDetails = (Button) dialog.findViewById(R.id.showDetails);
                    // The listener reads the meteo field, not this args copy.
                    showDetails.setOnClickListener(showDetailsClickListener);
                }
                break;
        }
    }

    private Dialog createCityDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.city_meteo);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Width is 300 dp converted to pixels through Util.dpiToPixels.
        wmlp.width = (int) Util.dpiToPixels(getApplicationContext(), 300);
        return dialog;
    }

    private void setupViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mapCountryView = (MapCountryView) findViewById(R.id.mapCountry);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void displayMeteo(Meteo meteo) {
        // Stored before showing so the details button and saved state use this Meteo.
        this.meteo = meteo;
        Bundle args = new Bundle();
        args.putSerializable("meteo", meteo);
        showDialog(DIALOG_CITY_ID, args);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Once saved after configuration, the restored ids and cities make configureMapCountryView
        // skip the intent branch and its automatic load.
        meteo = (Meteo) savedInstanceState.getSerializable("meteo");
        drawableCountryId = savedInstanceState.getInt("countryDrawable");
        arrayCountryId = savedInstanceState.getInt("arrayCountry");
        nameCountryId = savedInstanceState.getInt("nameCountry");
        cities = savedInstanceState.getStringArray("cities");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("countryDrawable", drawableCountryId);
        outState.putInt("arrayCountry", arrayCountryId);
        outState.putInt("nameCountry", nameCountryId);
        outState.putStringArray("cities", cities);
        outState.putSerializable("meteo", meteo);
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener showDetailsClickListener = new View.OnClickListener() {
        // Does nothing until displayMeteo has stored a Meteo.
        public void onClick(View v) {
            if (meteo != null) {
                Intent toMeteoActivity = new Intent(getApplicationContext(), MeteoActivity.class);
                toMeteoActivity.putExtra("meteo", meteo);
                startActivity(toMeteoActivity);
            }
        }
    };


}
