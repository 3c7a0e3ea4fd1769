/*
 * Shows a world map with weather for the user's saved cities and lets the user add a city by name.
 * loadMeteos reads the city names from the database. If lastUpdate is out of date, it asks
 * MapWorldView to load their weather; otherwise it only runs a WaitAsyncTask on the progress bar
 * for 1500 ms. Adding a city from the dialog stores the name and starts a WorldMapCityMeteoLoader
 * for it. The public methods let objects that receive this activity, through setMapWorldActivity
 * or the loader constructor, toggle the progress bar, push results to the map, or open a city in
 * MeteoActivity.
 */
package com.melvinex.liveweather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvinex.liveweather.LiveWeatherApp;
import com.melvinex.liveweather.MapWorldView;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.ScreenNames;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.UtilAds;
import com.melvinex.liveweather.WaitAsyncTask;
import com.melvinex.liveweather.WorldMapCityMeteoLoader;

import java.util.ArrayList;
import java.util.Date;

public class MapWorldActivity extends AppCompatActivity {
	/**
	 * onCreateDialog maps this id to createAddCityDialog; the add menu item opens it through
	 * showDialog.
	 */
	public static final int DIALOG_ADD_CITY_ID = 525252;
	private ArrayList<String> cities;
	private MapWorldView mapWorldView;

	/**
	 * Time the last map load was started. It is null on each new instance and set only when a load
	 * begins.
	 */
	private Date lastUpdate;

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_world);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupViews();
		// setupViews must run first so both mapWorldView and progressBar are assigned before use.
		mapWorldView.setMapWorldActivity(this);
		// Loads only on creation; after that, refreshing happens through the refresh menu item.
		loadMeteos();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void loadMeteos() {
		// get Cities from from DB.
		cities = Util.getCitiesFromDB(getApplicationContext());
		// When no cities are saved, no load starts, so the spinner is hidden directly.
		if (cities != null && cities.size() > 0) {
			if (Util.isLastUpdateOufOfDate(lastUpdate)) {
				mapWorldView.loadMeteos(cities);
				// The timestamp records when the request started, not when it finishes.
				lastUpdate = new Date();
			} else {
				// Not time to refresh, just wait and display already loaded.
				WaitAsyncTask waiter = new WaitAsyncTask(progressBar, 1500);
				// From Honeycomb on, plain execute() runs tasks one at a time on a serial
				// executor; the thread pool lets this task run alongside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					waiter.execute();
				}
			}
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}
	
	

	private void setupViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mapWorldView = (MapWorldView) findViewById(R.id.mapWorld);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.map_world_menu, menu);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// Incremented for every selection, including up navigation and unknown items.
		UtilAds.incCounter(getApplicationContext());
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent upIntent = new Intent(this, MeteoActivity.class);
			// If this screen is in another task, a back stack ending at MeteoActivity is
			// synthesized and this activity finishes.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.from(this)
				// Add all of this activity's parents to the back stack
						.addNextIntent(upIntent)
						// Navigate up to the closest parent
						.startActivities();
				finish();
			} else {
				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
			break;
		case R.id.refreshMapWorld:
			loadMeteos();
			break;
		case R.id.addMenu:
			// Dialog to type a city.
			showDialog(DIALOG_ADD_CITY_ID);
			break;
		default:
			// Only unhandled ids take their result from the superclass; handled cases return true.
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	private Dialog createAddCityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.addcommentdialog,
				(ViewGroup) findViewById(R.id.dialogLayoutRoot));
		final AutoCompleteTextView commentText = (AutoCompleteTextView) layout
				.findViewById(R.id.commentText);
		// Suggestions while typing come from the world_cities array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				getResources().getStringArray(R.array.world_cities));
		commentText.setAdapter(adapter);
		// Because the dialog is not cancelable, Back does not close it; only the two buttons do.
		builder.setMessage(getString(R.string.create_city_title))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.add),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Save city name
								String newName = Util.capitalize(commentText
										.getText().toString().trim());
								if (!"".equals(newName)) {
									Util.addCityInDB(getApplicationContext(),
											newName);
									// Clear view.
									commentText.setText("");
									// Load weather
									loadMeteoForCity(newName);
								}
								dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setView(layout);
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog res = null;
		switch (id) {
		case DIALOG_ADD_CITY_ID:
			res = createAddCityDialog();
			break;
		}
		return res;
	}

	@SuppressLint("NewApi")
	private void loadMeteoForCity(String newCity) {
		// A null name is ignored; otherwise the name is passed as the single task parameter.
		if (newCity != null) {
			WorldMapCityMeteoLoader meteoLoader = new WorldMapCityMeteoLoader(
					this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				meteoLoader.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { newCity });
			} else {
				meteoLoader.execute(new String[] { newCity });
			}
		}
	}

	public void displayToastError(Exception ex) {
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	public void publishMeteo(Meteo... values) {
		// Empty varargs are ignored, so the view is only called with at least one Meteo.
		if (values.length > 0) {
			mapWorldView.publishMeteo(values);
		}
	}
	
	/**
	 * A null Meteo opens nothing; otherwise MeteoActivity gets it under the "meteo" extra.
	 */
	public void displayMeteo(Meteo met) {
		if (met != null) {
			Intent i = new Intent(MapWorldActivity.this, MeteoActivity.class);
			i.putExtra("meteo", met);
			startActivity(i);
		}
	}

	/**
	 * Sets the screen name to MAP_WORLD on the application's app tracker and sends one app-view
	 * hit.
	 */
	protected void sendScreenView(Activity a) {
		// Get tracker.
		Tracker t = ((LiveWeatherApp) a.getApplication())
				.getTracker(LiveWeatherApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(ScreenNames.MAP_WORLD);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	
}
