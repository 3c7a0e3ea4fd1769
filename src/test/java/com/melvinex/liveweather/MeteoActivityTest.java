/*
 * Robolectric tests of the main weather screen. They cover the first run with its dialog and the
 * device position's weather, the forecast strip and its hours dialog, and the reload, refresh and
 * return-to-location menu items. Further tests cover the shared image, speech, the more-apps and
 * exit flow online and offline, the privacy page, and hidden ads with screen tracking offline.
 * Most tests reach a loaded city through startAt, which must dismiss the first-run dialog before
 * waiting for the city name. The device position, connectivity and the speech engine are set
 * through Robolectric shadows.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.MODEL.HoursForecasts;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.Utils;
import com.melvinex.liveweather.activity.ExitActivity;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.activity.WebActivity;
import com.melvinex.liveweather.location.WeatherGrabber;
import com.melvinex.liveweather.view.ForecastsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeteoActivityTest extends TestSupport {

    /**
     * Casts without checking, so the id must name a TextView in the activity.
     */
    private static String text(MeteoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A first start at this position: the first-run dialog is dismissed and the weather waited for. */
    private MeteoActivity startAt(double latitude, double longitude, String city) {
        // The position is set before the activity is built, so it is in place when the activity
        // starts.
        setDevicePosition(latitude, longitude);
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        // Only the latest dialog is dismissed. The city text is then waited for because the
        // weather arrives after setup.
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> text(activity, R.id.city).equals(city));
        return activity;
    }

    /** The main screen opened on a city's weather, as the cities list and the maps open it. */
    private MeteoActivity open(Meteo meteo) {
        // The weather object rides in the intent under the meteo key.
        Intent intent = new Intent(app, MeteoActivity.class).putExtra("meteo", meteo);
        return Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
    }

    private static Meteo weatherOf(String city, double latitude, double longitude) {
        // The second argument is the language code, so the texts come back in English.
        return WeatherGrabber.getMeteoFor(new GeoLocation(city, latitude, longitude), "en");
    }

    @Test
    public void firstRunShowsTheWeatherOfTheDevicePosition() {
        setDevicePosition(45.75, 4.85);
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first-run dialog shows the cookies message.
        assertEquals(app.getString(R.string.msg_cookies), dialog.getContentView().getText().toString());
        dialog.dismiss();
        waitUntil(() -> text(activity, R.id.city).equals("Lyon"));
        // Passing the text as the assertion message shows the actual value when the match fails.
        // The pattern accepts whole degrees with an optional minus, such as -3°C or 21°C.
        assertTrue(text(activity, R.id.temperature), text(activity, R.id.temperature).matches("-?\\d+°C"));
        assertTrue(text(activity, R.id.condition).matches("[A-Z][a-z ]+"));
        // The trailing spaces in the humidity, wind and pressure patterns belong to the shown
        // texts.
        assertTrue(text(activity, R.id.humidity).matches("\\d+% "));
        // The direction is one or more of the letters N, E, S and W, followed by the speed with
        // one decimal, such as NW - 12.5 km/h.
        assertTrue(text(activity, R.id.wind).matches("[NESW]+ - \\d+\\.\\d km/h "));
        assertTrue(text(activity, R.id.day_date).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(text(activity, R.id.sunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.sunset).matches("\\d\\d:\\d\\d"));
        // Pressure is a whole number of three or four digits, such as 985 or 1013.
        assertTrue(text(activity, R.id.pressure).matches("\\d{3,4} "));
        assertTrue(((ForecastsView) activity.findViewById(R.id.forecasts)).isForecastsDataSetted());

        // A place whose name holds a space.
        MeteoActivity newYork = startAt(40.71, -74.01, "New York");
        assertTrue(((ForecastsView) newYork.findViewById(R.id.forecasts)).isForecastsDataSetted());
    }

    @Test
    public void aDayOfTheForecastOpensItsHours() {
        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        ForecastsView strip = (ForecastsView) activity.findViewById(R.id.forecasts);
        // The strip is drawn before it is touched, just as it is drawn before the touches in the
        // second half of this test.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        float margin = Util.dpiToPixels(activity, 10);
        // The days share the width less a 10 dp margin on each side. With four days, margin +
        // (width - 2*margin)/8 is the middle of the first slot. For a width of 1000 px and a 20 px
        // margin, that is 20 + 960/8 = 140. The y of 46 dp lies in the row of days.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                margin + (strip.getWidth() - 2 * margin) / 8, Util.dpiToPixels(activity, 46), 0));

        // The first day is read back from the cache by city name, so the dialog is compared with
        // the data it came from.
        ForecastConditions day = Util.getMeteoFromCache(app, "Lyon", null).getForecastConditionses().get(0);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.list).getRootView();
        assertEquals(day.getDayOfWeekLong(), ((TextView) dialog.findViewById(R.id.day)).getText().toString());
        ListView hours = (ListView) dialog.findViewById(R.id.list);
        // There is one row per hour entry of that day, and the rows are checked in order.
        assertEquals(day.getHoursForecasts().size(), hours.getAdapter().getCount());
        for (int i = 0; i < hours.getAdapter().getCount(); i++) {
            HoursForecasts hour = day.getHoursForecasts().get(i);
            View row = hours.getAdapter().getView(i, null, hours);
            assertEquals(hour.getHour(), ((TextView) row.findViewById(R.id.day)).getText().toString());
            assertEquals(hour.getCondition(), ((TextView) row.findViewById(R.id.condition)).getText().toString());
            // The high column shows the stored value followed by C.
            assertEquals(hour.getHighTemperature() + "C", ((TextView) row.findViewById(R.id.highTemp)).getText().toString());
        }

        // Three days after four, drawn again at half the width: the fourth is gone, the low curve
        // stays below the high one, and each drawn day opens itself.
        String[] names = {"Monday", "Tuesday", "Wednesday"};
        List<ForecastConditions> three = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // All lows are 5°. Tuesday's high is 20° and the others are 10°, so the high curve is
            // not flat. The short name is the first three letters, such as Mon.
            three.add(new ForecastConditions(names[i].substring(0, 3), "5°", i == 1 ? "20°" : "10°", "01d", "Sunny"));
            three.get(i).setDayOfWeekLong(names[i]);
        }
        strip.setForecastConditions(three);
        // The strip is measured at exactly half its width and at its current height, then drawn on
        // a canvas of that size.
        int width = strip.getWidth() / 2;
        strip.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, strip.getHeight(), Bitmap.Config.ARGB_8888));
        strip.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Each day draws three texts, the short name, the high and the low, so three days give 9.
        // A leftover fourth day would add three more.
        assertEquals(9, drawn.getTextHistoryCount());
        float lowestHigh = 0, highestLow = Float.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            // For day i the events are 3*i, 3*i+1 and 3*i+2. For i = 1 these are events 3, 4 and
            // 5.
            assertEquals(names[i].substring(0, 3), drawn.getDrawnTextEvent(3 * i).text);
            lowestHigh = Math.max(lowestHigh, drawn.getDrawnTextEvent(3 * i + 1).y);
            highestLow = Math.min(highestLow, drawn.getDrawnTextEvent(3 * i + 2).y);
        }
        // Greater y is lower on screen, so every high must be drawn above every low, as in the
        // history chart test.
        assertTrue(lowestHigh < highestLow);
        // The touches fall at 1/8, 3/8, 5/8 and 7/8 of the inner width. With three equal slots,
        // the cut points are 1/3 and 2/3: 0.125 opens day 0, 0.375 day 1, and both 0.625 and 0.875
        // day 2. This is why the expected name is names[min(i, 2)].
        for (int i = 0; i < 4; i++) {
            // Robolectric prepares a managed dialog only when it is made.
            activity.removeDialog(MeteoActivity.DIALOG_FORECAST_ID);
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    margin + (width - 2 * margin) * (2 * i + 1) / 8, Util.dpiToPixels(activity, 46), 0));
            assertEquals(names[Math.min(i, 2)], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.day)).getText().toString());
        }
    }

    @Test
    public void menuReloadsTheLastCityOrTheLocatedOne() {
        // Lyon is located first, so it becomes the city that returnCurrentCity goes back to at the
        // end.
        startAt(45.75, 4.85, "Lyon");
        // Out-of-date weather opened on the main screen is loaded again: Berlin becomes the last city.
        Meteo berlin = weatherOf("Berlin", 52.52, 13.40);
        // Date(0) puts the last update at the epoch, older than any freshness limit.
        berlin.setLastUpdate(new Date(0));
        MeteoActivity second = open(berlin);
        // The test waits for the progress bar to hide as well as for the name. This ensures the
        // reload, which makes Berlin the last city, has finished before Tokyo opens.
        waitUntil(() -> text(second, R.id.city).equals("Berlin") && second.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        MeteoActivity tokyo = open(weatherOf("Tokyo", 35.69, 139.69));
        assertEquals("Tokyo", text(tokyo, R.id.city));
        // Fresh weather is not loaded again: the progress only shows for a moment.
        shadowOf(tokyo).clickMenuItem(R.id.city);
        // Idling the main looper runs the work posted by the menu click, after which the progress
        // bar must be visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tokyo.findViewById(R.id.progressBar).getVisibility());
        waitUntil(() -> tokyo.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Tokyo", text(tokyo, R.id.city));

        shadowOf(tokyo).clickMenuItem(R.id.refresh);
        // Refresh goes to the last loaded city, Berlin, rather than the shown Tokyo, because
        // Tokyo's fresh weather was not loaded again.
        waitUntil(() -> text(tokyo, R.id.city).equals("Berlin"));
        shadowOf(tokyo).clickMenuItem(R.id.returnCurrentCity);
        // Returning to the current city goes back to the located position, Lyon.
        waitUntil(() -> text(tokyo, R.id.city).equals("Lyon"));
    }

    @Test
    public void shareWritesTheWeatherImage() {
        setDevicePosition(45.75, 4.85);
        // The first-run dialog is left open and no weather has loaded, so sharing must fail with
        // the error toast.
        MeteoActivity empty = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        shadowOf(empty).clickMenuItem(R.id.share);
        assertEquals(app.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        shadowOf(activity).clickMenuItem(R.id.share);
        // The share is wrapped in a chooser, and the real share intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The weather in Lyon", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Here is the weather in Lyon."));
        // The stream uri's path is read as a file path. It must end in the fixed share location
        // and the file must not be empty.
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getPath().endsWith("liveweather/share/meteo.png"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void speakReadsTheWeatherOnceTheEngineIsReady() {
        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        shadowOf(activity).clickMenuItem(R.id.speak);
        // Until the engine reports ready, speaking gives the error toast instead of speech.
        assertEquals(app.getString(R.string.play_meteo_error), ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS through the activity's own init listener marks the engine as ready, so
        // the second press speaks.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(activity).clickMenuItem(R.id.speak);
        String spoken = engine.getLastSpokenText();
        // The expected order is day name, day number, month name and year, then the city with
        // whole degrees Celsius and the condition. Each sentence ends with a full stop.
        assertTrue(spoken, spoken.matches("[A-Z][a-z]+day \\d+ [A-Z][a-z]+ \\d{4}\\. The weather in Lyon: -?\\d+ degrees Celsius, [A-Z][a-z ]+\\."));
    }

    @Test
    public void moreAppsAndLeavingGoThroughTheAppList() {
        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        // The app list loads after start. The test waits for acc_link to be set and then expects
        // three names.
        waitUntil(() -> Utils.acc_link != null);
        assertEquals(3, Utils.listName.size());
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals(Uri.parse(Utils.acc_link), shadowOf(activity).getNextStartedActivity().getData());

        // Online, a single back press starts the exit screen and finishes the main screen.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        ListView apps = (ListView) exitActivity.findViewById(R.id.list);
        assertEquals(Utils.listName.get(0), apps.getAdapter().getItem(0));
        // The second entry opens the second url, so the name and url lists share their indices.
        apps.performItemClick(null, 1, 1);
        assertEquals(Uri.parse(Utils.listUrl.get(1)), shadowOf(exitActivity).getNextStartedActivity().getData());
        exitActivity.findViewById(R.id.exit).performClick();
        assertTrue(exitActivity.isFinishing());
    }

    @Test
    public void offlineTheAppListIsMissingAndBackAsksTwice() {
        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        // The active network is removed after start, so the app list can no longer be fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        // Offline, back must be pressed twice, and the first press only warns. After six idle
        // seconds that first press no longer counts, so the next press is a first press again and
        // only the third finishes. Nothing is started, unlike the online exit screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyShowsTheShippedPage() throws Exception {
        MeteoActivity activity = startAt(45.75, 4.85, "Lyon");
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded from the packaged assets, and the asset itself must contain its
        // heading.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("privacy_policy.html").readAllBytes()).contains("Privacy policy"));
    }

    @Test
    public void screenViewsAreTrackedAndAdsHiddenOffline() {
        // Connectivity is cut before the activity is built, so both ad containers must start
        // hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.llAdView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llAdView1).getVisibility());
        // The first Tracker log line must name the Meteo4 screen.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Meteo4"));
    }
}
