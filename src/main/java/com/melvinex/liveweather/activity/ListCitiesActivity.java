/*
 * Lists the user's saved cities with their current weather and lets the user add a city (typed, or
 * picked from an autocomplete suggestion) or remove one through a confirmation dialog opened by a
 * long press. On each resume it reads the city names through Util's database helpers and, when the
 * last full refresh is out of date, runs a CitiesMeteoLoader on them with this activity passed in.
 * publishMeteo is the public entry that merges arriving Meteo objects into copyMeteos and then
 * rebuilds meteos, the list the adapter draws. Removal deletes the same index from both lists, so
 * their positions are expected to line up.
 */
package com.melvinex.liveweather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvinex.liveweather.CitiesMeteoLoader;
import com.melvinex.liveweather.LiveWeatherApp;
import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.ScreenNames;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.UtilAds;
import com.melvinex.liveweather.WaitAsyncTask;
import com.melvinex.liveweather.location.RawCity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListCitiesActivity extends AppCompatListActivity {

    /**
     * Bundle key carrying the city name from the long-click handler to onPrepareDialog.
     */
    private static String CITY_TO_DELETE = "cityToDelete";
    /**
     * Managed-dialog id passed to showDialog by the long-click handler and matched in
     * onCreateDialog and onPrepareDialog.
     */
    public static final int DIALOG_REMOVE_CITY_ID = 313131;
    public static Integer REMOVE_CITY_DIALOG = 2;
    /**
     * One instance serves the add button and both buttons of the remove dialog, and it keeps the
     * dialog handed to it by createRemoveCityDialog.
     */
    private BtnClickListener btnClickListener = new BtnClickListener();
    private AutoCompleteTextView cityToAdd;
    /**
     * Colour strings reloaded from preferences on every resume; getView parses the "textColor" and
     * "secondTextColor" entries, so rows can only be drawn after onResume has filled this map.
     */
    private HashMap<String, String> mapColors;
    private ProgressBar progressBar;
    private MeteoAdapter meteoAdapter;
    /**
     * Start time of the last full reload, null until the first one, and checked through
     * Util.isLastUpdateOufOfDate.
     */
    private Date lastUpdate;
    private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
            // The cast holds because setupViews installs a CityAutoCompleteAdapter on the text
            // field.
            CityAutoCompleteAdapter adapter = (CityAutoCompleteAdapter) av.getAdapter();
            addCity(adapter.getRawCity(pos));


        }
    };
    private Button addCity;
    private TextView removeMsg;
    /**
     * Pending removal target, written by the long-click handler and read by the dialog's remove
     * button; -1 in positionMeteoToRemove means none is pending.
     */
    private String cityToRemove = null;
    /**
     * Accumulates published results; the contains check in publishMeteo keeps equal Meteo objects
     * from being added twice. This list is the one saved in instance state.
     */
    private ArrayList<Meteo> copyMeteos = new ArrayList<Meteo>();
    /**
     * Snapshot the adapter reads; publishMeteo replaces it with a fresh copy of copyMeteos each
     * time.
     */
    private ArrayList<Meteo> meteos = new ArrayList<Meteo>();
    private int positionMeteoToRemove = -1;
    private InterstitialAd mInterstitialAd;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cities);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        setupViews();





    }

    private void setupViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        cityToAdd = (AutoCompleteTextView) findViewById(R.id.city_to_add);
        addCity = (Button) findViewById(R.id.add_city_btn);



        cityToAdd.setAdapter(new CityAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line));
        cityToAdd.setOnItemClickListener(cityClickListener);
        addCity.setOnClickListener(btnClickListener);
        getListView().setOnItemLongClickListener(new ListCitiesLongClickListener());
        getListView().setOnItemClickListener(new ListCitiesClickListener());


    }
    /**
     * Builds a new interstitial on every call and shows it from onAdLoaded, so the ad appears only
     * once loading completes, not immediately.
     */
    private void showFullGoogleAd() {
            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    showInterstitial();
                }
            });


    }
    private void showInterstitial() {
        // If the ad is not loaded yet, nothing is shown.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Colours are refreshed before the load so any rows drawn afterwards use the current
        // preferences.
        mapColors = Util.getColorsFromPreferences(getApplicationContext());

        // Runs on every resume, but the lastUpdate check decides whether the network is actually
        // hit.
        loadMeteoForListCities();
        sendScreenView(this);






    }






    @Override
    public void onPause() {
        super.onPause();
    }

        @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_cities_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Every menu selection, including Up, bumps the UtilAds counter before dispatch.
        UtilAds.incCounter(getApplicationContext());
        switch(item.getItemId()){
            case android.R.id.home:
                Intent upIntent = new Intent(this, MeteoActivity.class);

                // When MeteoActivity would belong to another task, a new back stack is built and
                // this activity finishes; otherwise it navigates up in place.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
            break;
            case R.id.listCities:
                // The refresh item goes through the same out-of-date check, so a recent load is
                // not repeated.
                loadMeteoForListCities();
            break;
            case R.id.world:
                startActivity(new Intent(this, WorldMeteoActivity.class));
            break;
            default:ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void addCity() {
        // Typed text is trimmed and run through Util.capitalize before being stored.
        String newCity = Util.capitalize(cityToAdd.getText().toString().trim());
        addCity(newCity);
    }

    private void addCity(RawCity rawCity) {
        // A null suggestion is ignored; otherwise the name becomes "name,country", e.g. name Lyon
        // with country FR gives "Lyon,FR".
        if (rawCity != null) {
            addCity(rawCity.name + "," + rawCity.country);
        }
    }

    private void addCity(String newCity) {
        // An empty name is dropped before anything is stored.
        if ("".equals(newCity)) {
            return;
        }
        // The city is written to the database first, then only this city is loaded, without
        // clearing copyMeteos, so existing rows stay.
        Util.addCityInDB(getApplicationContext(),newCity);
        cityToAdd.setText("");
        loadMeteoForCity(newCity);

    }

    /**
     * Three cases: no stored cities hides the bar and shows a toast; an out-of-date refresh
     * reloads every city; otherwise only a WaitAsyncTask on the progress bar with 1500 runs. From
     * Honeycomb on, tasks go to the thread pool executor so they run in parallel rather than on
     * the default serial executor.
     */
    @SuppressLint("NewApi")
    private void loadMeteoForListCities() {
        ArrayList<String> cities = Util.getCitiesFromDB(getApplicationContext());
        if (cities.size() <= 0) {
            hideProgressBar();
            Toast.makeText(getApplicationContext(), getString(R.string.empty_list_city), Toast.LENGTH_LONG).show();
        } else if (Util.isLastUpdateOufOfDate(lastUpdate)) {
            // Clearing first lets publishMeteo rebuild from scratch; the rows on screen stay until
            // the next publish replaces meteos.
            copyMeteos.clear();
            CitiesMeteoLoader loader = new CitiesMeteoLoader(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cities.toArray(new String[0]));
            } else {
                loader.execute(cities.toArray(new String[0]));
            }
            // Stamped when the load starts, not when it finishes.
            lastUpdate = new Date();
        } else {
            WaitAsyncTask wait = new WaitAsyncTask(progressBar, 1500);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                wait.execute();
            }
        }
    }

    @SuppressLint("NewApi")
    private void loadMeteoForCity(String city) {
        if (city != null) {
            CitiesMeteoLoader loader = new CitiesMeteoLoader(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, city);
            } else {
                loader.execute(city);
            }
        }
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each Meteo already present (by equals) is skipped; one flagged in error shows a toast with
     * its name in place of "#city#" and is not kept; others are recorded through
     * Util.addCityInList and appended. Example: copyMeteos holds Paris and Paris plus Oslo arrive,
     * so only Oslo is added and meteos ends with two rows.
     */
    public void publishMeteo(Meteo... publishedMeteos) {
        for (Meteo meteo : publishedMeteos) {
            if (!copyMeteos.contains(meteo)) {
                if(meteo.isCityInError()){
                    Toast.makeText(this, getResources().getText(R.string.precise_name_city).toString().replace("#city#", meteo.getCity()), Toast.LENGTH_SHORT).show();
                } else {
                    Util.addCityInList(getApplicationContext(), meteo.getCity());
                    copyMeteos.add(meteo);
                }
            }
        }
        meteos = new ArrayList<Meteo>(copyMeteos);
        // The first call also creates and attaches the adapter through getMeteoAdapter.
        getMeteoAdapter().notifyDataSetChanged();
    }
    
    public void displayToastError(Exception e) {

    }

    /**
     * Lazily creates the adapter and attaches it to the list on first use.
     */
    public MeteoAdapter getMeteoAdapter(){
    	if(meteoAdapter==null){
    		meteoAdapter = new MeteoAdapter();
    		setListAdapter(meteoAdapter);
    	}
    	return meteoAdapter;
    }

    /**
     * Keeps the message view in removeMsg for onPrepareDialog and gives the dialog to
     * btnClickListener so its buttons can cancel it.
     */
    private Dialog createRemoveCityDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_city_dialog);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        removeMsg = (TextView) dialog.findViewById(R.id.remove_msg);
        Button remove = (Button) dialog.findViewById(R.id.removeCity);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        btnClickListener.setDialog(dialog);

        remove.setOnClickListener(btnClickListener);
        cancel.setOnClickListener(btnClickListener);
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REMOVE_CITY_ID:
                dialog = createRemoveCityDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case DIALOG_REMOVE_CITY_ID:
                removeMsg.setText(getString(R.string.remove_city).replace("#city#", args.getString(CITY_TO_DELETE)));
                break;
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only copyMeteos comes back; meteos stays empty until the next publishMeteo copies it.
        copyMeteos = (ArrayList<Meteo>) state.getSerializable("listCitiesParam");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the key is part of the saved Bundle.
        outState.putSerializable("listCitiesParam", copyMeteos);
        super.onSaveInstanceState(outState); 
    }
    

    protected class BtnClickListener implements View.OnClickListener {
        private Dialog dialog;
    	public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}        
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_city_btn:
                    // An interstitial request is started alongside every add attempt, even when
                    // the text is empty.
                    showFullGoogleAd();
                    addCity();
                    break;
                case R.id.removeCity:
                    // Deletes from the database, then the same index from both lists, and cancels
                    // the dialog whether or not a target was pending.
                    if (dialog != null) {
                        if (cityToRemove != null && positionMeteoToRemove != -1) {
                            Util.removeCityInDB(getApplicationContext(), cityToRemove);

                            meteos.remove(positionMeteoToRemove);
                            copyMeteos.remove(positionMeteoToRemove);
                            getMeteoAdapter().notifyDataSetChanged();
                            
                        }
                        dialog.cancel();
                    }
                    break;
                case R.id.cancel:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads meteos directly, so it reflects whichever list publishMeteo last assigned.
     */
    private class MeteoAdapter extends BaseAdapter {

        private LayoutInflater inflater = ListCitiesActivity.this.getLayoutInflater();

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return meteos.size();
        }

        @Override
        public Meteo getItem(int i) {
            // Only the upper bound is checked; a too-large index gives null instead of throwing.
            if (i < meteos.size()) {
                return meteos.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Uses Meteo.getId, with -1 past the end.
            if (i < meteos.size()) {
                return meteos.get(i).getId();
            }
            return -1;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows are recycled; every field is rewritten below so a reused row does not keep the
            // previous city's values.
            if (row == null) {
                row = inflater.inflate(R.layout.row, parent, false);
            }
            Meteo currentMeteo = getItem(i);
            if (currentMeteo != null) {
                CurrentConditions currentConditions = currentMeteo.getCurrentConditions();
                TextView city = (TextView) row.findViewById(R.id.city);
                TextView temp = (TextView) row.findViewById(R.id.temp);
                TextView condition = (TextView) row.findViewById(R.id.condition);
                ImageView img = (ImageView) row.findViewById(R.id.img);
                String textColor= mapColors.get("textColor");

                city.setTextColor(Color.parseColor(textColor));
                city.setText(currentMeteo.getCity());

                if (currentConditions != null) {
                    temp.setText(currentConditions.getTemperatureInPreferredUnit(getApplicationContext()));
                    img.setImageBitmap(Util.getBitmapFromPath(getApplicationContext(),currentConditions.getIcon()));

                    condition.setText(currentConditions.getCondition());
                    temp.setTextColor(Color.parseColor(textColor));
                    condition.setTextColor(Color.parseColor(mapColors.get("secondTextColor")));
                } else {
                    temp.setText(getString(R.string.not_available));
                    temp.setTextColor(Color.parseColor(textColor));
                    condition.setText("");
                    img.setImageBitmap(null);
                }
            }
            return row;
        }
    }

    private class ListCitiesLongClickListener implements AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, android.view.View view, int pos, long id) {
            Meteo meteo = meteos.get(pos);
            positionMeteoToRemove = pos;
            cityToRemove = meteo.getCity();
            Bundle args = new Bundle();
            args.putString(CITY_TO_DELETE, cityToRemove);
            showDialog(DIALOG_REMOVE_CITY_ID, args);
            // Consumed, so the long press doesn't also open the city as a click.
            return true;
        }
    }

    private class ListCitiesClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, android.view.View view, int pos, long id) {
            // The flag is set on every tap, even when no screen is opened below.
            Util.SKIP_LAST_CITY_RELOAD = "1";

            Log.i("vbvb", "luist: " + Util.SKIP_LAST_CITY_RELOAD);
            Meteo meteo = meteos.get(pos);
            // Cities without current conditions open nothing.
            if(meteo.getCurrentConditions() != null) {
                Intent toMeteoActivity = new Intent(getApplicationContext(), MeteoActivity.class);
                toMeteoActivity.putExtra("meteo", meteo);
                startActivity(toMeteoActivity);
            }
        }
    }




    /**
     * Sends a screen view under ScreenNames.LIST_CITIES through the application's app tracker;
     * onResume calls it on every resume.
     */
    protected void sendScreenView(Activity context) {
        Tracker t = ((LiveWeatherApp) context.getApplication()).getTracker(
                LiveWeatherApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(ScreenNames.LIST_CITIES);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    









}
