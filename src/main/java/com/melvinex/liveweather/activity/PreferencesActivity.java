/*
 * Settings screen built from R.xml.preferences. One shared change listener is attached to the two
 * text color preferences and the temperature unit. A unit change raises Util.FORCE_REFRESH_CACHE;
 * a color change re-applies the summary. A separate click listener handles the optional rate and
 * others entries. The reset menu item restores both text colors. Every change, click and menu
 * selection increments the ads counter, and the ads category is removed under the InfosWrapper
 * build checks.
 */
package com.melvinex.liveweather.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rarepebble.colorpicker.ColorPreference;
import com.melvinex.liveweather.AppCompatPreferenceActivity;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.InfosWrapper;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.UtilAds;

public class PreferencesActivity extends AppCompatPreferenceActivity {

	private ColorPreference secondTextPref;
	private ColorPreference mainTextPref;

	private Button resetButton;

	private Preference ratePref;
	private Preference othersPref;
	private Preference websitePref;
	private Preference removePref;
	private Preference contactPref;
	private Preference aboutPref;

	/**
	 * Always returns true, so every new value is accepted and saved.
	 */
	private Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if ("temp_unit".equals(preference.getKey())) {
				// Only raises the shared static flag in Util; nothing else happens here for the
				// unit.
				Util.FORCE_REFRESH_CACHE = true;
			} else {
				// Re-apply the summary.
				CharSequence sum = preference.getSummary();
				// Preference.setSummary ignores a value equal to the current one, so blanking it
				// first forces the same summary to be redrawn.
				preference.setSummary("");
				preference.setSummary(sum);
			}
			// increment ads counter
			UtilAds.incCounter(getApplicationContext());
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// increment ads counter
			UtilAds.incCounter(getApplicationContext());
			String key = preference.getKey();
			if ("others".equals(key)) {
				InfosWrapper.otherApps(getApplicationContext());
			} else if ("rate".equals(key)) {
				InfosWrapper.rate(getApplicationContext());
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before installPrefsListener, because its findPreference
		// calls would otherwise return null.
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.list_preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// listen modifications
		installPrefsListener();
		// Remove ads section if not the Google build or if Pro
		if (!InfosWrapper.isGoogle() || InfosWrapper.isGooglePro()) {
			// remove ads
			Preference adsCat = findPreference("ads_cat");
			// The category is dropped when the build is not the ads-enabled one or is the Pro
			// build.
			getPreferenceScreen().removePreference(adsCat);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prefs_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// increment ads counter
		UtilAds.incCounter(getApplicationContext());
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish returns to whichever screen opened the settings, rather than a fixed parent.
			finish();
			break;
		case R.id.reset:
			resetValues();
			break;
		default:
			// other menu
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	private void resetValues() {
		// Restores white for the main text color and light gray for the secondary one.
		mainTextPref.setColor(Util.convertToColorInt("#FFFFFF"));
		secondTextPref.setColor(Util.convertToColorInt("#DDDDDD"));
		
	}
	
	@SuppressWarnings("deprecation")
	private void installPrefsListener() {
		// Text colors

		mainTextPref = (ColorPreference) findPreference("textColor");
		mainTextPref.setOnPreferenceChangeListener(prefChangeListener);

		secondTextPref = (ColorPreference) findPreference("secondTextColor");
		secondTextPref.setOnPreferenceChangeListener(prefChangeListener);

		// Temperature unit
		ListPreference measurement = (ListPreference) findPreference("temp_unit");
		measurement.setOnPreferenceChangeListener(prefChangeListener);

		// The rate and others entries are optional, so each is null-checked before the click
		// listener is attached.
		ratePref = findPreference("rate");
		if (ratePref != null) {
			ratePref.setOnPreferenceClickListener(prefClickListener);
		}

		othersPref = findPreference("others");
		if (othersPref != null) {
			othersPref.setOnPreferenceClickListener(prefClickListener);
		}

	}
	
	private void showAbout() {
		 new MaterialDialog.Builder(this)
         .title(R.string.about_title)
         .content(R.string.about_msg)
         .positiveText(android.R.string.ok)
         .show();
	}
	
}
