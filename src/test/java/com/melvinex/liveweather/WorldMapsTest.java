/*
 * Covers the world hub and the map screens: WorldMeteoActivity's buttons, menu and continent or
 * country pickers, a country map's markers in condition, temperature and wind modes, and the world
 * map of saved cities. The helpers read what a view draws through Robolectric's canvas shadow, tap
 * a view with a single down event, and read MapCountryView's private meteosToDisplay map to learn
 * where markers sit and what they show. Map screens start through TestSupport.launch, so their
 * background results arrive after the first layout, and waitUntil polls until markers or labels
 * appear.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.HelpActivity;
import com.melvinex.liveweather.activity.HistoryActivity;
import com.melvinex.liveweather.activity.ListCitiesActivity;
import com.melvinex.liveweather.activity.MapCountryActivity;
import com.melvinex.liveweather.activity.MapWorldActivity;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.activity.PreferencesActivity;
import com.melvinex.liveweather.activity.WorldMeteoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorldMapsTest extends TestSupport {

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The texts a view draws. */
    private static List<String> drawnTexts(View view) {
        // Needs a laid-out view, since the bitmap takes the view's current width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // The canvas is new, so its history holds only the drawText calls of this one draw, in
        // order.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static void tap(View view, float x, float y) {
        // Only ACTION_DOWN is sent, at time 0 with no meta state, so a tap registers only where
        // the view acts on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    private static Map<RectF, Meteo> markers(View mapCountryView) throws Exception {
        // The field is private, so reflection gives the test each marker's hit rectangle together
        // with the weather it shows.
        Field field = MapCountryView.class.getDeclaredField("meteosToDisplay");
        field.setAccessible(true);
        return (Map<RectF, Meteo>) field.get(mapCountryView);
    }

    @Test
    public void theHubOpensEveryScreen() {
        WorldMeteoActivity hub = Robolectric.buildActivity(WorldMeteoActivity.class).setup().get();
        int[] buttons = {R.id.listCities, R.id.worldMap, R.id.history, R.id.help};
        Class<?>[] screens = {ListCitiesActivity.class, MapWorldActivity.class, HistoryActivity.class, HelpActivity.class};
        // Buttons and screens are matched by index, so the two arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(hub));
        }
        shadowOf(hub).clickMenuItem(R.id.preferences);
        assertEquals(PreferencesActivity.class.getName(), started(hub));

        // Each row holds the button, the title its dialog must show and the array its list must
        // match.
        int[][] lists = {{R.id.continentMap, R.string.choose_continent, R.array.continents},
                {R.id.countryMap, R.string.choose_country, R.array.countries}};
        for (int[] list : lists) {
            hub.findViewById(list[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(list[1]), ((TextView) dialog.findViewById(R.id.titleSelectElement)).getText().toString());
            ListView names = (ListView) dialog.findViewById(R.id.list);
            String[] expected = app.getResources().getStringArray(list[2]);
            assertEquals(expected.length, names.getAdapter().getCount());
            // Every name opens its map.
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], names.getAdapter().getItem(i));
                // performItemClick with a null view still calls the list's item listener with
                // position i.
                names.performItemClick(null, i, i);
                Intent map = shadowOf(hub).getNextStartedActivity();
                assertEquals(MapCountryActivity.class.getName(), map.getComponent().getClassName());
                // nameCountry carries a string resource id, which must resolve to the tapped list
                // entry.
                assertEquals(names.getAdapter().getItem(i), app.getString(map.getIntExtra("nameCountry", 0)));
            }
        }
    }

    @Test
    public void aCountryMapShowsItsCitiesInEachMode() throws Exception {
        // Fahrenheit is stored first so the map labels and the dialog go through the
        // preferred-unit formatting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temp_unit", "F").commit();
        // A map screen takes three extras: the map drawable, the array whose entries it plots and
        // the title's string id, here France.
        Intent france = new Intent(app, MapCountryActivity.class).putExtra("countryDrawable", R.drawable.map_france)
                .putExtra("arrayCountry", R.array.france).putExtra("nameCountry", R.string.map_france);
        MapCountryActivity activity = launch(MapCountryActivity.class, france);
        assertEquals("France", activity.getTitle().toString());
        View map = activity.findViewById(R.id.mapCountry);
        // France must produce six markers; the progress bar being gone marks the end of the load.
        waitUntil(() -> markersOf(map) == 6 && activity.getProgressBar().getVisibility() == View.GONE);

        // The default condition mode draws no text at all.
        assertTrue(drawnTexts(map).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.showTemp);
        List<String> temperatures = drawnTexts(map);
        assertEquals(6, temperatures.size());
        // Each of the six labels must be a signed integer with a degree sign, such as "-2°" or
        // "68°"; the list serves as the failure message.
        assertTrue(temperatures.toString(), temperatures.stream().allMatch(t -> t.matches("-?\\d+°")));
        shadowOf(activity).clickMenuItem(R.id.showWind);
        // Wind mode draws digits only, such as "12".
        assertTrue(drawnTexts(map).stream().allMatch(t -> t.matches("\\d+")));
        shadowOf(activity).clickMenuItem(R.id.showMeteo);
        assertTrue(drawnTexts(map).isEmpty());

        Map.Entry<RectF, Meteo> marker = markers(map).entrySet().iterator().next();
        // The tap goes to the centre of the first marker's hit rectangle, so whichever marker the
        // map yields first is the one checked.
        tap(map, marker.getKey().centerX(), marker.getKey().centerY());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(marker.getValue().getCity(), ((TextView) dialog.findViewById(R.id.city)).getText().toString());
        // The dialog's temperature must match Meteo's own preferred-unit formatting, so it follows
        // the Fahrenheit setting.
        assertEquals(marker.getValue().getCurrentConditions().getTemperatureInPreferredUnitWithUnit(app),
                ((TextView) dialog.findViewById(R.id.temp)).getText().toString());
        dialog.findViewById(R.id.showDetails).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeteoActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the whole Meteo as a Serializable extra under "meteo".
        assertEquals(marker.getValue().getCity(), ((Meteo) details.getSerializableExtra("meteo")).getCity());

        Intent europe = new Intent(app, MapCountryActivity.class).putExtra("countryDrawable", R.drawable.map_europa)
                .putExtra("arrayCountry", R.array.europa).putExtra("nameCountry", R.string.map_europa);
        MapCountryActivity continent = launch(MapCountryActivity.class, europe);
        View continentMap = continent.findViewById(R.id.mapCountry);
        // On the Europe map, every entry of the europa array must get a marker.
        waitUntil(() -> markersOf(continentMap) == app.getResources().getStringArray(R.array.europa).length);
    }

    /**
     * Wraps markers for use inside waitUntil's lambda, which cannot throw checked exceptions.
     */
    private static int markersOf(View map) {
        try {
            return markers(map).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theWorldMapPlotsTheSavedCitiesAndAddsOne() {
        // Cities are saved before launch so the world map plots them on its first load.
        Util.addCityInDB(app, "Paris,France");
        Util.addCityInDB(app, "Tokyo,Japan");
        MapWorldActivity activity = launch(MapWorldActivity.class, null);
        View map = activity.findViewById(R.id.mapWorld);
        // The map labels show only the city part: "Paris" for "Paris,France".
        waitUntil(() -> drawnTexts(map).containsAll(Arrays.asList("Paris", "Tokyo")));
        // Exactly two temperature labels are drawn, one per saved city.
        assertTrue(drawnTexts(map).stream().filter(t -> t.matches("-?\\d+°")).count() == 2);

        // Paris's pixel position comes from the same projection the map uses; the tap lands 2 px
        // to its right, which must still hit the marker.
        int[] paris = Util.getMapCoordsFromGps(map.getWidth(), map.getHeight(), 48.857, 2.352);
        tap(map, paris[0] + 2, paris[1]);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Paris,France", ((Meteo) details.getSerializableExtra("meteo")).getCity());

        shadowOf(activity).clickMenuItem(R.id.addMenu);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView name = (AutoCompleteTextView) dialog.findViewById(R.id.commentText);
        // The name field's suggestions must start with the saved "Paris,France".
        assertEquals("Paris,France", name.getAdapter().getItem(0));
        // A blank name must be ignored: the city count stays at two after confirming.
        name.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted before the database is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, Util.getCitiesFromDB(app).size());
        shadowOf(activity).clickMenuItem(R.id.addMenu);
        name.setText("Sydney,Australia");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // New cities go after the saved ones, keeping insertion order.
        assertEquals(Arrays.asList("Paris,France", "Tokyo,Japan", "Sydney,Australia"), Util.getCitiesFromDB(app));
        // The new city's label appears only once its weather has loaded.
        waitUntil(() -> drawnTexts(map).contains("Sydney"));

        // Still fresh: refresh only shows the progress for a moment.
        shadowOf(activity).clickMenuItem(R.id.refreshMapWorld);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Checked after a single idle, before the bar can be hidden again.
        assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());
    }
}
