/*
 * Shows a map of cities with historic temperature records and a detail dialog for each. On every
 * resume the list is rebuilt from the hottest or coldest string array, depending on the intent
 * extra, and each entry is parsed into a MeteoHistory. The list is then handed to MapHistoryView.
 * The view gets a back-reference to this activity and calls displayMeteoHistory. That call passes
 * the record in a Bundle to showDialog: onCreateDialog builds the dialog once, and onPrepareDialog
 * refills its text views on every show.
 */
package com.melvinex.liveweather.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvinex.liveweather.MapHistoryView;
import com.melvinex.liveweather.MeteoHistory;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MapHistoryActivity extends AppCompatActivity {

	/**
	 * Ties together showDialog, onCreateDialog and onPrepareDialog, which must all use the same id
	 * for the city dialog.
	 */
	private static final int DIALOG_CITY_ID = 252525;

	/**
	 * Initialized here and cleared by loadCities, so it is never null.
	 */
	private ArrayList<MeteoHistory> cities = new ArrayList<MeteoHistory>();

	private MapHistoryView mapHistoryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupViews();
		// Must come after setupViews, which assigns mapHistoryView; reversing them would
		// dereference null.
		mapHistoryView.setMapHistoryActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the extra is missing it defaults to true, which selects the hottest list.
		loadCities(getIntent().getBooleanExtra("MAP_HISTORY_TYPE", true));
		displayCities();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.empty_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, HistoryActivity.class);
			// When this screen runs in another task, a fresh back stack ending at HistoryActivity
			// is built and this activity finishes; otherwise it navigates up within the current
			// task.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent)
						.startActivities();
				finish();
			} else {
				NavUtils.navigateUpTo(this, upIntent);
			}
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	private void loadCities(boolean tempHot) {
		// onResume calls this every time the screen returns, so without clearing, each resume
		// would append duplicate cities.
		cities.clear();
		String[] citiesR = getResources().getStringArray(tempHot ? R.array.hottest : R.array.coldest);
		for (String ci : citiesR) {
			// Entries are ';'-separated: name, latitude, longitude, then three history fields
			String[] tab = ci.split(";");
			// Each entry needs at least six fields with numeric latitude and longitude, otherwise
			// ArrayIndexOutOfBoundsException or NumberFormatException is thrown. For example,
			// "X;10.5;-3.25;a;b;c" gives latitude 10.5, longitude -3.25, and a, b, c as the last
			// three arguments. The name serves both as city and location name.
			cities.add(new MeteoHistory(tab[0], new GeoLocation(tab[0], Double.valueOf(tab[1]), Double.valueOf(tab[2])), tab[3],
					tab[4], tab[5]));
		}
	}
	
	private void setupViews() {
		mapHistoryView = (MapHistoryView) findViewById(R.id.mapHistory);
	}

	private void displayCities() {
		// An empty list leaves the view with whatever it already shows.
		if (cities != null && !cities.isEmpty()) {
			mapHistoryView.setMeteos(cities);
		}
	}

	// Dialog management -----------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog res = null;
		// Any other id yields null, so this activity creates only the city dialog.
		switch (id) {
		case DIALOG_CITY_ID:
			res = createCityDialog();
			break;
		}
		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		// The record comes from the "meteo" key set in displayMeteoHistory. Because the dialog
		// instance is reused, every text view is rewritten here on each show.
		MeteoHistory met = (MeteoHistory) args.getSerializable("meteo");
		if (id == DIALOG_CITY_ID && met != null) {
			Context ctx = getApplicationContext();
			// Colors are stored as strings in preferences; Color.parseColor throws
			// IllegalArgumentException for a value it cannot parse.
			HashMap<String, String> colorsTxt = Util.getColorsFromPreferences(ctx);
			// Main text color
			int textColor = Color.parseColor(colorsTxt.get("textColor"));
			// Second text in secondary color, for details
			int secondTextColor = Color.parseColor(colorsTxt.get("secondTextColor"));
			// day
			TextView tv = (TextView) dialog.findViewById(R.id.day);
			tv.setText(Util.capitalize(Util.DAY_LONG_FORMATTER.format(met.getParsedDate())));
			tv.setTextColor(textColor);
			// temperature
			tv = (TextView) dialog.findViewById(R.id.temp);
			// The degree sign is appended before the string goes to the unit-conversion helper.
			tv.setText(Util.getTemperatureInPreferredUnit(ctx, met.getTemperature()+"°", true));
			tv.setTextColor(textColor);
			// details
			tv = (TextView) dialog.findViewById(R.id.details);
			tv.setText(met.getDetails() + " ");
			tv.setTextColor(secondTextColor);
			// city
			tv = (TextView) dialog.findViewById(R.id.city);
			tv.setText(met.getCity());
			tv.setTextColor(textColor);
		}
	}


	private Dialog createCityDialog() {
		Dialog res = new Dialog(this);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws AndroidRuntimeException.
		res.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res.setContentView(R.layout.city_history);
		res.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = res.getWindow().getAttributes();
		// The width is fixed at 320 dp, converted to pixels for the current screen density.
		wmlp.width = (int) Util.dpiToPixels(getApplicationContext(), 320);
		return res;
	}

	/**
	 * showDialog creates the dialog only on first use, but calls onPrepareDialog with these params
	 * every time.
	 */
	public void displayMeteoHistory(MeteoHistory meteo) {
		Bundle params = new Bundle();
		params.putSerializable("meteo", meteo);
		showDialog(DIALOG_CITY_ID, params);
	}

}
