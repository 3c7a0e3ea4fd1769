package com.melvinex.liveweather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.Utils;
import com.melvinex.liveweather.widget.ClockWidgetBig;
import com.melvinex.liveweather.widget.ForecastsWidgetBig;
import com.melvinex.liveweather.widget.WidgetSmall;

import org.junit.Before;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Shared by the tests: the stand-in server (started once, in-process), a fresh app state, the
 * device position, and waiting for the app's background work.
 */
public abstract class TestSupport {

    protected static HttpServer server;

    static {
        try {
            // As on Android, URL.getContent() gives the stream for images too (the JVM's image handlers don't).
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
            server = StandInServer.start(0);
            System.setProperty("liveweather.server", "http://127.0.0.1:" + server.getAddress().getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        restartProcess();
        waitUntil(() -> !Locations.isLoading() && !Locations.RAW.isEmpty());
    }

    /** Statics outlive a test in Robolectric's sandbox: this clears them as a new process would. */
    protected static void restartProcess() throws Exception {
        for (String name : new String[]{"METEO_CACHE", "METEO_LOCATION_CACHE", "CITY_COORD_CACHE"}) {
            Field field = Util.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        Util.SKIP_LAST_CITY_RELOAD = "1";
        Util.FORCE_REFRESH_CACHE = false;
        Utils.DEVICE_ID = null;
        Utils.acc_link = null;
        Utils.listName.clear();
        Utils.listUrl.clear();
        Utils.listIcon.clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        for (Class<?> widget : new Class<?>[]{WidgetSmall.class, ClockWidgetBig.class, ForecastsWidgetBig.class}) {
            widget.getField("LOADING").set(null, false);
            Field lastMeteo = widget.getDeclaredField("lastMeteo");
            lastMeteo.setAccessible(true);
            lastMeteo.set(null, null);
        }
    }

    /**
     * Starts the activity as a device does: results of its background work are only handled
     * after its first layout. Robolectric runs the main looper between resume and layout.
     */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            return Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        }
    }

    /** Puts the device at this position, as its GPS would. */
    protected void setDevicePosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main thread until the condition holds, letting background tasks go on meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
