/*
 * Robolectric tests of the preferences screen. Choosing a temperature unit and a text colour must
 * change the main screen when it comes back, and reset must restore the default colours. The rate
 * and other-apps rows must open their store pages. The unit conversion of current conditions is
 * checked against worked values.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.activity.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends TestSupport {

    /** Picks a preference on the screen, then an entry of the list it opens. */
    private static void choose(PreferencesActivity preferences, String key, int entry) {
        // Finds the row whose adapter item is the same preference object, compared by identity. If
        // the key is absent, nothing is clicked and the next line reads whatever dialog came last.
        ListView rows = preferences.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preferences.findPreference(key)) {
                rows.performItemClick(null, i, i);
            }
        }
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // entry is the zero-based index in the preference's list.
        list.getListView().performItemClick(null, entry, entry);
        // The list preference closes its dialog from a posted runnable that Robolectric leaves waiting.
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitAndColoursChangeTheMainScreenAndResetRestoresThem() {
        setDevicePosition(45.75, 4.85);
        // The controller is kept so the main screen can later be taken through its lifecycle.
        ActivityController<MeteoActivity> main = Robolectric.buildActivity(MeteoActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        TextView city = (TextView) main.get().findViewById(R.id.city);
        TextView temperature = (TextView) main.get().findViewById(R.id.temperature);
        waitUntil(() -> city.getText().toString().equals("Lyon"));

        shadowOf(main.get()).clickMenuItem(R.id.preferences);
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        PreferencesActivity preferences = controller.get();
        // Entry 1 of temp_unit gives Fahrenheit, as the °F check below shows, and entry 3 of
        // textColor gives yellow.
        choose(preferences, "temp_unit", 1);
        choose(preferences, "textColor", 3);
        // The unit change must set the forced cache refresh, and the ad counter must stand at 2
        // after the two choices.
        assertTrue(Util.FORCE_REFRESH_CACHE);
        assertEquals(2, UtilAds.adCounter(app));
        shadowOf(preferences).clickMenuItem(android.R.id.home);
        assertTrue(preferences.isFinishing());

        // Stopping and restarting the main screen makes it show the new unit and colour on its way
        // back.
        main.pause().stop().restart().start().resume();
        waitUntil(() -> temperature.getText().toString().matches("-?\\d+°F"));
        assertEquals(Color.YELLOW, city.getCurrentTextColor());
        assertEquals(Color.YELLOW, temperature.getCurrentTextColor());

        preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Reset is triggered from a new preferences screen. A plain pause and resume of the main
        // screen is then enough to bring back white city text and #DDDDDD condition text.
        shadowOf(preferences).clickMenuItem(R.id.reset);
        main.pause().resume();
        assertEquals(Color.WHITE, city.getCurrentTextColor());
        assertEquals(Color.parseColor("#DDDDDD"), ((TextView) main.get().findViewById(R.id.condition)).getCurrentTextColor());
    }

    @Test
    public void rateAndOtherAppsOpenTheStore() {
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView rows = preferences.getListView();
        String[] pages = {"http://play.google.com/store/apps/details?id=com.melvinex.liveweather",
                "https://play.google.com/store/apps/developer?id=Example+Studio"};
        String[] keys = {"rate", "others"};
        for (int k = 0; k < keys.length; k++) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i) == preferences.findPreference(keys[k])) {
                    rows.performItemClick(null, i, i);
                }
            }
            // The start is read from the application's shadow, not the activity's, so these rows
            // start their page through the application context.
            assertEquals(Uri.parse(pages[k]), shadowOf(app).getNextStartedActivity().getData());
        }
    }

    @Test
    public void temperaturesFollowTheUnit() {
        // Starts at 21° Celsius with no dew point.
        CurrentConditions current = new CurrentConditions("Clear sky", "21°", "50%", "01d", null, null, null, 0);
        assertEquals("21°C", current.getTemperatureInPreferredUnitWithUnit(app));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temp_unit", "F").commit();
        // 21 × 9/5 + 32 = 69.8, shown rounded as 70.
        assertEquals("70°F", current.getTemperatureInPreferredUnitWithUnit(app));
        assertEquals("70°", current.getTemperatureInPreferredUnit(app));
        current.setTemperature("-40°");
        // -40 is the same in both scales: -40 × 9/5 + 32 = -40.
        assertEquals("-40°F", current.getTemperatureInPreferredUnitWithUnit(app));
        // 57.8 × 9/5 + 32 = 136.04, shown as 136. With true, the result carries the °F sign.
        assertEquals("136°F", Util.getTemperatureInPreferredUnit(app, "57.8°", true));
        // A missing dew point gives null, not an empty string.
        assertEquals(null, current.getDewpointInPreferredUnit(app));
    }
}
