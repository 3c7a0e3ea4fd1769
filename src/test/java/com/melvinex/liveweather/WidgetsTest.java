/*
 * Exercises the three home-screen widgets against the in-process weather server, with the device
 * placed in Lyon. place creates a widget through the shadow AppWidgetManager, runs the update
 * service the provider queued, and waits for that widget's static LOADING flag to fall before
 * returning the rendered view. update then reruns the same service with start id 2. The first test
 * checks each widget's fields by pattern and that a timed reload keeps what is shown, the second
 * stops the server to get the not-available text, and the third follows the update alarm from
 * enabling to disabling the provider.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.widget.ClockWidgetBig;
import com.melvinex.liveweather.widget.ForecastsWidgetBig;
import com.melvinex.liveweather.widget.WidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetsTest extends TestSupport {

    private static String text(View widget, int id) {
        // The id must name a TextView in the widget's layout; otherwise the cast or the missing
        // view throws instead of an assertion failing.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Places the widget, then runs the update service it starts, as the system would, and waits for its load. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service, BooleanSupplier loading) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(provider, layout);
        // createWidget makes the provider queue its update service; getNextStartedService removes
        // that intent, so each placement checks its own start.
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(service).create().startCommand(0, 1);
        // LOADING is passed as a supplier because each widget class has its own static flag.
        waitUntil(() -> !loading.getAsBoolean());
        return shadowOf(manager).getViewFor(id);
    }

    private void update(Class<? extends Service> service) {
        // Nothing waits here, so the assertions after a call read whatever the widget already
        // shows.
        Robolectric.buildService(service).create().startCommand(0, 2);
    }

    @Test
    public void widgetsShowTheWeatherOfTheDevicePosition() throws Exception {
        // These coordinates must resolve to Lyon through the server's data for every city
        // assertion below.
        setDevicePosition(45.75, 4.85);
        View small = place(WidgetSmall.class, R.layout.widget_small, WidgetSmall.UpdateService.class, () -> WidgetSmall.LOADING);
        assertEquals("Lyon", text(small, R.id.city));
        update(WidgetSmall.UpdateService.class);
        assertEquals("Lyon", text(small, R.id.city));
        // Patterns instead of fixed values: "-3°" or "21°" pass, "21°C" does not; the condition
        // must start with a capital, as in "Light rain".
        assertTrue(text(small, R.id.temp).matches("-?\\d+°"));
        assertTrue(text(small, R.id.condition).matches("[A-Z][a-z ]+"));

        View clock = place(ClockWidgetBig.class, R.layout.clock_widget_big, ClockWidgetBig.UpdateService.class, () -> ClockWidgetBig.LOADING);
        update(ClockWidgetBig.UpdateService.class);
        assertEquals("Lyon", text(clock, R.id.city));
        // The clock widget adds the unit, for example "21°C"; hours take one or two digits,
        // minutes always two.
        assertTrue(text(clock, R.id.temp).matches("-?\\d+°C"));
        assertTrue(text(clock, R.id.hours).matches("\\d{1,2}"));
        assertTrue(text(clock, R.id.min).matches("\\d\\d"));

        View forecasts = place(ForecastsWidgetBig.class, R.layout.forecasts_widget_big, ForecastsWidgetBig.UpdateService.class,
                () -> ForecastsWidgetBig.LOADING);
        update(ForecastsWidgetBig.UpdateService.class);
        assertEquals("Lyon", text(forecasts, R.id.city));
        // Expects a weekday name ending in "day", the day number, a capitalised month name, a
        // four-digit year and a trailing space.
        assertTrue(text(forecasts, R.id.date).matches("[A-Z][a-z]+day \\d+ [A-Z][a-z]+ \\d{4} "));
        int[] days = {R.id.day1, R.id.day2, R.id.day3, R.id.day4};
        int[] highs = {R.id.highTemp1, R.id.highTemp2, R.id.highTemp3, R.id.highTemp4};
        for (int i = 0; i < 4; i++) {
            // Each of the four forecast columns needs a three-letter day such as "Mon" and a
            // signed high such as "-1°".
            assertTrue(text(forecasts, days[i]).matches("[A-Z][a-z]{2}"));
            assertTrue(text(forecasts, highs[i]).matches("-?\\d+°"));
        }

        // Clicking the widget's root must fire its pending intent and open MeteoActivity.
        forecasts.findViewById(R.id.fastmeteoWidget).performClick();
        assertEquals(MeteoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A tick that starts a reload pushes nothing yet: each widget keeps what it shows, even on
        // a home screen that draws every push anew.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // With recreation forced, each push replaces the whole widget view, so a push with partial
        // content would blank fields set earlier.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        Class<?>[][] widgets = {{WidgetSmall.class, WidgetSmall.UpdateService.class},
                {ClockWidgetBig.class, ClockWidgetBig.UpdateService.class}, {ForecastsWidgetBig.class, ForecastsWidgetBig.UpdateService.class}};
        for (Class<?>[] widget : widgets) {
            Field lastUpdate = widget[0].getDeclaredField("lastUpdate");
            lastUpdate.setAccessible(true);
            // Setting lastUpdate to time zero makes the data look stale, so this tick must start a
            // reload rather than reuse it.
            lastUpdate.set(null, new Date(0));
            // The reload is held until the tick is over, as on a device.
            List<Runnable> reload = new ArrayList<>();
            // Capturing AsyncTask runnables keeps the reload from finishing during the tick; the
            // executor is reset right after so later tasks run normally.
            ShadowPausedAsyncTask.overrideExecutor(reload::add);
            update(widget[1].asSubclass(Service.class));
            ShadowPausedAsyncTask.overrideExecutor(null);
            // The tick must start exactly one background task.
            assertEquals(1, reload.size());
            // Reads the view of the first widget placed for this provider; its city must survive
            // the tick untouched.
            View shown = shadowOf(manager).getViewFor(manager.getAppWidgetIds(new ComponentName(app, widget[0]))[0]);
            assertEquals("Lyon", text(shown, R.id.city));
            // The held work goes to the real pool, and waiting for LOADING to clear keeps a
            // running reload from leaking into the next widget or test.
            reload.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            // LOADING is read by reflection because the loop only holds the provider as a Class.
            Field loading = widget[0].getField("LOADING");
            waitUntil(() -> {
                try {
                    return !loading.getBoolean(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Test
    public void withoutWeatherWidgetsSayItIsNotAvailable() throws Exception {
        // The port is kept because the liveweather.server property still points to it, so the
        // restarted server must listen there again.
        int port = server.getAddress().getPort();
        // Stopping with no delay makes every weather request fail, so each load ends without data.
        server.stop(0);
        try {
            // place still waits for LOADING to fall, so the failure path must clear the flag as
            // well.
            View small = place(WidgetSmall.class, R.layout.widget_small, WidgetSmall.UpdateService.class, () -> WidgetSmall.LOADING);
            assertEquals(app.getString(R.string.meteo_na), text(small, R.id.city));
            View clock = place(ClockWidgetBig.class, R.layout.clock_widget_big, ClockWidgetBig.UpdateService.class, () -> ClockWidgetBig.LOADING);
            // The clock widget shows the short form of the not-available text.
            assertEquals(app.getString(R.string.meteo_na_short), text(clock, R.id.city));
        } finally {
            // Restarting in finally keeps the shared static server usable by later tests even when
            // an assertion above fails.
            server = standin.StandInServer.start(port);
        }
    }

    @Test
    public void theUpdateAlarmRunsWhileWidgetsArePlaced() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        WidgetSmall provider = new WidgetSmall();
        provider.onEnabled(app);
        // onEnabled must schedule a repeating alarm with a 1000 ms interval.
        assertEquals(1000, shadowOf(alarms).getNextScheduledAlarm().interval);
        // Delivering the alarm's action to onReceive must queue the small widget's update service.
        provider.onReceive(app, new Intent(WidgetSmall.SMALL_WIDGET_UPDATE));
        assertEquals(WidgetSmall.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        provider.onDisabled(app);
        // onDisabled must cancel that alarm, leaving none scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
