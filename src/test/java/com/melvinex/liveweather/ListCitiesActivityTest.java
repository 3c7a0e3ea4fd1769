/*
 * Robolectric tests of the cities list. The first test adds cities through the autocomplete and
 * the add button and checks what is saved. It then checks that the order survives a restart,
 * removes a city through the long-press dialog, opens the remaining city on the main screen and
 * reaches the world screen from the menu. The second test checks how a city name becomes
 * coordinates: from the locations index, from the geocoder, or from a default city.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.ListCitiesActivity;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.activity.WorldMeteoActivity;
import com.melvinex.liveweather.location.LocationGrabber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListCitiesActivityTest extends TestSupport {

    /**
     * Builds a fresh row with no recycled view, so the text reflects the item's data at the moment
     * of the call.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Rows may arrive after setup, so the test waits until an adapter exists and holds exactly
     * count rows.
     */
    private static void waitForRows(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void citiesAreAddedListedRemovedAndOpened() throws Exception {
        ListCitiesActivity activity = Robolectric.buildActivity(ListCitiesActivity.class).setup().get();
        // With no saved cities, opening the screen shows the empty-list toast.
        assertEquals(app.getString(R.string.empty_list_city), ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView cityToAdd = (AutoCompleteTextView) activity.findViewById(R.id.city_to_add);
        cityToAdd.setText("lyo");
        // Suggestions for the prefix lyo arrive after typing, so the test waits for exactly one
        // suggestion.
        waitUntil(() -> cityToAdd.getAdapter().getCount() == 1);
        assertEquals("Lyon, France", cityToAdd.getAdapter().getItem(0));
        cityToAdd.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the suggestion adds the city. The database check below shows it stored as
        // Lyon,France, without the space the suggestion shows.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);

        // Blank text is submitted first. The saved list below holds only the two real cities, so a
        // whitespace-only name must not be stored.
        cityToAdd.setText("  ");
        activity.findViewById(R.id.add_city_btn).performClick();
        // The lower-case input must be saved capitalised as Reykjavik.
        cityToAdd.setText("reykjavik");
        activity.findViewById(R.id.add_city_btn).performClick();
        assertEquals(Arrays.asList("Lyon,France", "Reykjavik"), Util.getCitiesFromDB(app));

        ListView list = activity.getListView();
        waitForRows(list, 2);
        Meteo lyon = (Meteo) list.getAdapter().getItem(0);
        assertEquals("Lyon,France", rowText(list, 0, R.id.city));
        // The row shows the loaded weather's temperature string unchanged.
        assertEquals(lyon.getCurrentConditions().getTemperature(), rowText(list, 0, R.id.temp));
        // The model is changed after the adapter holds it. The new condition shows because rowText
        // builds the row anew.
        lyon.getCurrentConditions().setCondition("Light rain");
        assertEquals("Light rain", rowText(list, 0, R.id.condition));
        assertEquals("Reykjavik", rowText(list, 1, R.id.city));

        // Restarted, the list comes back in the same order.
        restartProcess();
        activity = Robolectric.buildActivity(ListCitiesActivity.class).setup().get();
        list = activity.getListView();
        waitForRows(list, 2);
        assertEquals("Lyon,France", rowText(list, 0, R.id.city));
        assertEquals("Reykjavik", rowText(list, 1, R.id.city));

        // The long press is consumed: it doesn't also open the city.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // The dialog message names the city of row 0.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove Lyon,France from your cities?", ((TextView) dialog.findViewById(R.id.remove_msg)).getText().toString());
        // Cancel must leave the list with both rows.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(2, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // On the reopened dialog, the remove button drops the row from the adapter at once and the
        // city from the database.
        dialog.findViewById(R.id.removeCity).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Reykjavik"), Util.getCitiesFromDB(app));

        // Only Reykjavik remains, now at position 0.
        list.performItemClick(null, 0, 0);
        Intent toMeteo = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed into a new main screen. Its first-run dialog is dismissed
        // before the test waits for the city name.
        MeteoActivity meteoActivity = Robolectric.buildActivity(MeteoActivity.class, toMeteo).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> ((TextView) meteoActivity.findViewById(R.id.city)).getText().toString().equals("Reykjavik"));

        shadowOf(activity).clickMenuItem(R.id.world);
        // The world menu item must start the world weather screen.
        assertEquals(WorldMeteoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void citiesMissingFromTheIndexAreFoundByTheGeocoderAtOnce() {
        // A bare name is geocoded by name alone.
        GeoLocation reykjavik = LocationGrabber.getLocationFromCity(app, "Reykjavik");
        // Coordinates are compared to within 0.001 degrees.
        assertEquals(64.147, reykjavik.getLatitude(), 0.001);
        assertEquals(-21.942, reykjavik.getLongitude(), 0.001);
        // A City,Country the locations index lacks takes the geocoder's answer on the first lookup.
        GeoLocation timbuktu = LocationGrabber.getLocationFromCity(app, "Timbuktu,Mali");
        // These values must come back on this single call, not after a retry.
        assertEquals(16.773, timbuktu.getLatitude(), 0.001);
        assertEquals(-3.007, timbuktu.getLongitude(), 0.001);
        // One the index holds is read from it.
        assertEquals(45.764, LocationGrabber.getLocationFromCity(app, "Lyon,France").getLatitude(), 0.001);
        // One that neither knows takes the default city's coordinates.
        GeoLocation unknown = LocationGrabber.getLocationFromCity(app, "Xqzzyville");
        assertEquals(48.857, unknown.getLatitude(), 0.001);
        assertEquals(2.352, unknown.getLongitude(), 0.001);
    }
}
