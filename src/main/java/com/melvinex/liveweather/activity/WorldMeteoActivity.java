package com.melvinex.liveweather.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.UtilAds;

import java.util.HashMap;

public class WorldMeteoActivity extends AppCompatActivity {


	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

    /* Buttons and titles TextViews */
	private Button [] buttons = new Button[6];
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			UtilAds.incCounter(getApplicationContext()); // Count for ads
			switch (view.getId()) {

				case R.id.listCities : {
					Intent toListCitiesActivity = new Intent(getApplicationContext(), ListCitiesActivity.class);
					// REORDER_TO_FRONT brings an existing instance of the target forward instead
					// of stacking a new copy. The same applies to the other navigation buttons.
					toListCitiesActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(toListCitiesActivity);
					break;
				}
				case R.id.worldMap : {

					Intent toMapWorldActivity = new Intent(getApplicationContext(), MapWorldActivity.class);
					toMapWorldActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(toMapWorldActivity);
					break;
				}
				// showDialog goes through onCreateDialog and then onPrepareDialog, which sets
				// isCountryData before any list tap.
				case R.id.continentMap : showDialog(DIALOG_LIST_CONTINENT_ID, Bundle.EMPTY); break;
				case R.id.countryMap : showDialog(DIALOG_LIST_COUNTRY_ID, Bundle.EMPTY); break;
				case R.id.history : {

					Intent toHistoryActivity = new Intent(getApplicationContext(), HistoryActivity.class);
					toHistoryActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(toHistoryActivity);
					break;
				}

				case R.id.help : {

					Intent toHelpActivity = new Intent(getApplicationContext(),  HelpActivity.class);
					toHelpActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(toHelpActivity);
					break;
				}
			}
		}
	};

	/**
	 * Dialog ids only need to be distinct from each other and from any other managed dialog in
	 * this activity.
	 */
	public static final int DIALOG_LIST_CONTINENT_ID = 656565, DIALOG_LIST_COUNTRY_ID = 898989;
    /**
     * Each value holds {drawable id, array id, name string id} in table order. Lookups use the
     * names from R.array.countries or R.array.continents, so those strings must exactly match the
     * map_* strings, or no map opens.
     */
    private HashMap<String, Integer[]> countriesObjects, continentsObjects;
	private String [] countries, continents;
    /** array of the drawables ids, arrays ids and owner's ids to draw the map for the continent  */
	private static int [] resourcesForContinents = {
		R.drawable.map_africa, R.array.africa, R.string.map_africa,
		R.drawable.map_asia, R.array.asia, R.string.map_asia,
		R.drawable.map_america, R.array.america , R.string.map_america,
		R.drawable.map_europa, R.array.europa , R.string.map_europa,
        R.drawable.map_oceania, R.array.oceania, R.string.map_oceania};

    /** array of the drawables ids, arrays ids and owner's ids to draw the map for the country  */
	private static int [] resourcesForCountries = {
		R.drawable.map_france, R.array.france , R.string.map_france,
		R.drawable.map_germany, R.array.germany, R.string.map_germany,
		R.drawable.map_spain, R.array.spain, R.string.map_spain,
		R.drawable.map_italy, R.array.italy, R.string.map_italy,
		R.drawable.map_usa, R.array.usa, R.string.map_usa,
        R.drawable.map_russia, R.array.russia, R.string.map_russia,
		R.drawable.map_belgium, R.array.belgium, R.string.map_belgium,
		R.drawable.map_brazil, R.array.brazil, R.string.map_brazil,
		R.drawable.map_switzerland, R.array.switzerland, R.string.map_switzerland,
		R.drawable.map_united_kingdom, R.array.unitedKingdom, R.string.map_united_kingdom,
		R.drawable.map_india, R.array.india, R.string.map_india,
		R.drawable.map_ireland, R.array.ireland, R.string.map_ireland,
		R.drawable.map_hungary, R.array.hungary, R.string.map_hungary,
		R.drawable.map_austria, R.array.austria, R.string.map_austria,
		R.drawable.map_canada, R.array.canada, R.string.map_canada,
		R.drawable.map_china, R.array.china, R.string.map_china,
		R.drawable.map_greece, R.array.greece, R.string.map_greece,
		R.drawable.map_japan, R.array.japan, R.string.map_japan,
		R.drawable.map_netherland, R.array.netherland, R.string.map_netherland,
		R.drawable.map_romania, R.array.romania, R.string.map_romania,
		R.drawable.map_southkorea, R.array.southkorea, R.string.map_southkorea,
		R.drawable.map_argentina, R.array.argentina, R.string.map_argentina,
		R.drawable.map_algeria, R.array.algeria, R.string.map_algeria,
		R.drawable.map_australia, R.array.australia, R.string.map_australia,
		R.drawable.map_indonesia, R.array.indonesia, R.string.map_indonesia,
		R.drawable.map_morocco, R.array.morocco, R.string.map_morocco,
		R.drawable.map_pakistan, R.array.pakistan, R.string.map_pakistan,
		R.drawable.map_saudiarabia, R.array.saudiarabia, R.string.map_saudiarabia,
        R.drawable.map_southafrica, R.array.south_africa, R.string.map_southafrica,
        R.drawable.map_thailand, R.array.thailand, R.string.map_thailand};

	private TextView[] titleTextViews = new TextView[6];/**< Contains the TextViews for titles of the buttons */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_meteo);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Show the full screen Google AD
		showFullGoogleAd();

		mAdView = (AdView) findViewById(R.id.adView);

		// With no network the banner is hidden and no ad request is made.
		if (isOnline()) {
			showBannerAd();
		} else {
			mAdView.setVisibility(View.GONE);
		}

		setupViews();
	}

	private void showFullGoogleAd() {

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);

		mInterstitialAd.setAdListener(new AdListener() {
			// Shows the interstitial as soon as it loads. This runs on every onCreate, including
			// recreation after a configuration change.
			public void onAdLoaded() {
				showInterstitial();
			}
		});


	}

	private void showInterstitial() {
		// Guards against calling show() before an ad is ready.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}


	}


	/**
	 * Verify the Internet connection. True is returned if there is an Internet connection, otherwise false.
	 *
	 * @return a boolean value which specifies whether the device is connected to Internet
	 */
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	private void showBannerAd() {
		// Looks the view up again, so this method can also be called on its own.
		mAdView = (AdView) findViewById(R.id.adView);

		if (isOnline()) {
			mAdView.setVisibility(View.VISIBLE);

			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);


		} else {
			mAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on resume, so a color changed in PreferencesActivity takes effect when the user
		// returns here.
		applyColorsFromPrefs();
		mAdView.resume();

	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.world_meteo_menu, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
        int id = item.getItemId();
        switch (id)
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // The Up target is fixed to MeteoActivity rather than taken from the manifest
                // parent.
                Intent upIntent = new Intent(this, MeteoActivity.class);

                // True when this activity was started from another task. In that case a fresh back
                // stack is built and this instance is finished.
                if (NavUtils.shouldUpRecreateTask(this, upIntent))
                {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.from(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntent(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();

                    finish();
                }
                else
                {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.

                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;

			case R.id.preferences : {
				Intent toPreferencesActivity = new Intent(this, PreferencesActivity.class);
				startActivity(toPreferencesActivity);
				UtilAds.incCounter(getApplicationContext());
				break;
			}

			// Unhandled items go to the superclass so its default handling still runs.
			default : toReturn = super.onOptionsItemSelected(item); break;
		}

		return toReturn;
	}

	/**
	 * Apply the text color saved in the preferences of the application
	 * to the titles of the buttons
	 */
	private void applyColorsFromPrefs() {

		HashMap<String, String> colors = Util.getColorsFromPreferences(getApplicationContext());

		// Color.parseColor throws IllegalArgumentException if the stored value is not a valid
		// color string.
		int mainTextColor = Color.parseColor(colors.get("textColor"));

		for (TextView anActualVisitedTitle : titleTextViews) {
			// Titles missing from the layout stay null and are skipped.
			if (anActualVisitedTitle != null) {
				anActualVisitedTitle.setTextColor(mainTextColor);
			}
		}

	}

	private void setupViews() {

        /* Affects all the TextViews */
        titleTextViews[0] = (TextView) findViewById(R.id.txtCitiesList);
        titleTextViews[1] = (TextView) findViewById(R.id.txtWorldMap);
        titleTextViews[2] = (TextView) findViewById(R.id.txtContinentMap);
        titleTextViews[3] = (TextView) findViewById(R.id.txtCountryMap);
        titleTextViews[4] = (TextView) findViewById(R.id.txtHistory);
        titleTextViews[5] = (TextView) findViewById(R.id.txtHelp);

		// Button order mirrors titleTextViews. Each id must exist in the layout, because the
		// listener loop below does not check for null.
		buttons [0] = (Button) findViewById(R.id.listCities);
		buttons [1] = (Button) findViewById(R.id.worldMap);
		buttons [2] = (Button) findViewById(R.id.continentMap);
		buttons [3] = (Button) findViewById(R.id.countryMap);
		buttons [4] = (Button) findViewById(R.id.history);
		buttons [5] = (Button) findViewById(R.id.help);

        /* Affects all the clickListener*/
        for (Button anActualVisitedButton : buttons) {
            anActualVisitedButton.setOnClickListener(buttonsClickListener);
        }

        /*  countries (alphabetic) */
		countries = getResources().getStringArray(R.array.countries);

        /*  continents */
		continents = getResources().getStringArray(R.array.continents);

		configureCountriesObjects();
		configureContinentsObjects();

	}

	private void configureCountriesObjects() {

		countriesObjects = new HashMap<>();
		// Entries are flat triples of drawable id, array id and name string id, so the length must
		// stay a multiple of 3 or i+2 runs past the end. The map key is the translated name, so a
		// duplicate name keeps only the last triple.
		for (int i=0; i<resourcesForCountries.length; i+=3) {
			countriesObjects.put(getResources().getString(resourcesForCountries[i+2]),
					new Integer[]{resourcesForCountries[i],
							resourcesForCountries[i+1],
							resourcesForCountries[i+2]});
		}
	}

	private void configureContinentsObjects() {
		continentsObjects = new HashMap<>();
		// Same triple layout as the countries table, keyed by the translated continent name.
		for (int i=0; i<resourcesForContinents.length; i+=3) {
			continentsObjects.put(getResources().getString(resourcesForContinents[i+2]),
					new Integer[]{resourcesForContinents[i],
							resourcesForContinents[i+1],
							resourcesForContinents[i+2]});
		}
	}

	/**
	 * Null until a list dialog has been prepared. Because it is set on every show, it reflects the
	 * list opened last. Null is treated as the continent list.
	 */
	private Boolean isCountryData = null;

	/**
	 * Create a dialog to show a list of countries or continents
	 *
	 * @return The dialog with the list
	 */
	private Dialog createListDialog() {
		Dialog dialog = new Dialog(this);

		/** No title for the dialog */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** This dialog can be dismissed */
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(R.layout.select_element);

		ListView listView = (ListView) dialog.findViewById(R.id.list);
		listView.setOnItemClickListener(listItemClickListener);

		// The width is set in pixels, converted from 300 dp, on the window attributes before the
		// dialog is shown.
		dialog.getWindow().getAttributes().width = (int) Util.dpiToPixels(getApplicationContext(), 300);

		return dialog;
	}

	/**
	 * The list contents and title are set here rather than in onCreateDialog, because the cached
	 * dialog is reused across shows.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);

		String [] dataToDisplay = null;
        int titleId = -1;
		switch (id) {
			case DIALOG_LIST_CONTINENT_ID: {
				dataToDisplay = continents;
				titleId = R.string.choose_continent;
				isCountryData = false;
				break;
			}
			case DIALOG_LIST_COUNTRY_ID: {
				dataToDisplay = countries;
				titleId = R.string.choose_country;
				isCountryData = true;
				break;
			}
		}
		// An unknown id leaves the dialog as it is.
		if (dataToDisplay != null && titleId != -1) {
			ListView listView = (ListView) dialog.findViewById(R.id.list);
			listView.setAdapter(new ArrayAdapter<>
                    (this, android.R.layout.simple_list_item_1, dataToDisplay));
            TextView titleSelectElement = (TextView) dialog.findViewById(R.id.titleSelectElement);
            titleSelectElement.setText(titleId);
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused. Both ids share one layout here, and
	 * onPrepareDialog fills in the contents every time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LIST_CONTINENT_ID:
			// Intentional fall-through: both list ids build the same dialog.
			case DIALOG_LIST_COUNTRY_ID: {
				dialog = createListDialog();
			}
		}
		// Any other id returns null, so no dialog is shown.
		return dialog;
	}

    /**
     * Listener used to display the map for the chosen country or continent
     */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			UtilAds.incCounter(getApplicationContext()); // Count for ads
			// Boolean.TRUE.equals avoids unboxing a null flag.
			if (Boolean.TRUE.equals(isCountryData)) {
				// Bounds guard in case the adapter holds more rows than the cached array.
				if (position<countries.length) {
					displayMapForCountry(countries[position]);
				}
			} else {
				if (position<continents.length) {
					displayMapForContinent(continents[position]);
				}
			}

		}
	};

	/**
	 * Display the country map of a country
	 *
	 * @param countryName the name of the country
	 */
	private void displayMapForCountry(String countryName) {

		if (countryName != null) {
			displayMapActivity(countriesObjects.get(countryName));
		}
	}

    /**
     * Display the continent map of a continent
     *
     * @param continentName the name of the continent
     */
    private void displayMapForContinent(String continentName) {

        if (continentName != null) {
            displayMapActivity(continentsObjects.get(continentName));

        }
    }

	/**
	 * Display the map of the MapCountryActivity with the country drawable, array of cities and name of the country
	 *
	 * @param array the informations of the map (drawable, array used and owner of the map even if the country or continent)
	 */
	private void displayMapActivity(Integer[] array) {

		// A name without a matching table entry gives null here, so the tap does nothing.
		if (array != null) {

			// Continents also open MapCountryActivity, with the same three extras.
			Intent toMapCountryActivity = new Intent(this, MapCountryActivity.class);

            // mapBitmap
			toMapCountryActivity.putExtra("countryDrawable", array[0]);

            // Array name and/or owner bitmap Identifier
			toMapCountryActivity.putExtra("arrayCountry", array[1]);
			// Country name
			toMapCountryActivity.putExtra("nameCountry", array[2]);

			startActivity(toMapCountryActivity);
		}

	}

}
