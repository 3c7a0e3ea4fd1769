/*
 * Runs the main weather screen. It finds a position or a chosen city, starts a CityMeteoLoader or
 * MeteoHomeLoader on the thread pool with this activity, and renders a Meteo through the public
 * displayMeteo into the header views and the ForecastsView strip. Positions are tried in this
 * order: the Play Services fused provider when the GoogleApiClient is connected, then the platform
 * LocationManager's cached fix, then the city from Util.getLastKnownCity when no fix exists. The
 * meteo field is the shared state: it comes from the launching intent or saved state, is replaced
 * by displayMeteo, and is used by refresh, share and speech. onStart connects the client and shows
 * a first-run dialog whose dismissal loads weather; onResume does that load on every later run.
 */
package com.melvinex.liveweather.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melvinex.liveweather.CallAPI;
import com.melvinex.liveweather.LiveWeatherApp;
import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.MODEL.HoursForecasts;
import com.melvinex.liveweather.R;
import com.melvinex.liveweather.ScreenNames;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.SUN.GeoLocation;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilActionBar;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.Util.UtilShare;
import com.melvinex.liveweather.Util.Utils;
import com.melvinex.liveweather.UtilAds;
import com.melvinex.liveweather.UtilTTS;
import com.melvinex.liveweather.WaitAsyncTask;
import com.melvinex.liveweather.gcm_notification.QuickstartPreferences;
import com.melvinex.liveweather.gcm_notification.RegistrationIntentService;
import com.melvinex.liveweather.loader.CityMeteoLoader;
import com.melvinex.liveweather.view.ForecastsView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements text-to-speech init, GoogleApiClient connection, fused location and interstitial ad
 * callbacks itself, so all of those run against this instance's fields on the same object.
 */
public class MeteoActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, InterstitialAdListener {

    /*****Facebook Ads******/
    private InterstitialAd interstitialAd;

    /*****Google Cloud Messaging******/
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /*****Google Play Services******/
    // LogCat tag
    private String TAG = "meteo";

    // Location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters

    // bunch of location related apis
    private GoogleApiClient mGoogleApiClient;
    /**
     * Configured once in onCreate and reused by every fused requestLocationUpdates call in this
     * class.
     */
    private LocationRequest mLocationRequest;
    /**
     * Latest fused fix, written by onConnected, getLastLocation and onLocationChanged; null when
     * Play Services has no cached position.
     */
    private Location mLastLocation;
    /**
     * Created during construction on the main thread, so its delayed runnables run on the main
     * looper; used to retry location work 1.5 s later while the API client is still connecting.
     */
    private Handler handler = new Handler();
    /******/

    private static final String FORECAST = "forecast";
    /**
     * Milliseconds the platform-listener path in refreshPosition waits for a fix before
     * TimerTaskForLocation unregisters the listener and reports failure.
     */
    private static final long LOCATION_UPDATE_LIMIT = 15000;

    /**
     * Set together with providerCriteria in installLocationManager from onCreate; refreshPosition,
     * loadLocationFromLastKnown and removeLocationManager all depend on it.
     */
    private LocationManager locationManager;
    private Criteria providerCriteria;
    private Timer timer;
    /**
     * A new Timer is created by each scheduleTimerForLocation call; cancelTimerForLocation cancels
     * the latest one when the platform listener delivers a fix in time.
     */
    private Timer timerForLocation;
    private TimerTask timerTaskForLocation;
    /**
     * One listener instance is kept so removeUpdates in removeLocationManager detaches the same
     * object that refreshPosition registered.
     */
    private android.location.LocationListener fastMeteoLocationListener = new LiveWeatherLocationListener();
    private TextToSpeech tts;
    /**
     * Becomes true only when onInit reports SUCCESS; playMeteo refuses to speak until then.
     */
    private boolean isTTSActived = false;

    /**
     * Weather currently on screen; null until filled from the intent extra, saved instance state
     * or displayMeteo. manageMeteo decides from it whether to reload, and share and speech read
     * it.
     */
    private Meteo meteo = null;
    private ArrayList<Meteo> copyMeteos = new ArrayList<Meteo>();
    private ForecastsView forecastsView;
    private TextView tempTxt;
    private TextView cityTxt;
    private TextView windTxt;
    private TextView humidityTxt;
    private TextView conditionTxt;
    private TextView dayDateTv;
    private TextView sunriseTv;
    private TextView sunsetTv;
    private TextView pressureTv;
    private TextView pressure;
    private TextView dewpointTv;
    private TextView dewpoint;
    private ImageView img;
    private ProgressBar progressBar;
    /**
     * Humidity and wind icons; made visible only once displayMeteo receives real current
     * conditions.
     */
    private ImageView[] staticImages = new ImageView[2];
    private Date lastUpdate;
    private HashMap<String, String> mapColors;
    /**
     * Filled in setupViews with the views that take the main text color; applyColorsFromPrefs
     * walks this list, so it only has effect after setupViews has run.
     */
    private ArrayList<TextView> meteoViewsMainColor = new ArrayList<TextView>();
    /**
     * Views that take the secondary text color, filled the same way as the main-color list.
     */
    private ArrayList<TextView> meteoViewsSecondColor = new ArrayList<TextView>();
    private ImageView sunriseImg;
    private ImageView sunsetImg;

    private LinearLayout city_nameclick;

    public static final String IS_FIRST_RUN = "isFirstRun";
    public static final String DAY_ID = "dayId";
    /**
     * Id for the managed dialog API: onCreateDialog builds this dialog once and onPrepareDialog
     * refills it on every showDialog.
     */
    public static final int DIALOG_FORECAST_ID = 181818;

    private ImageView gif_img;
    private AnimationDrawable myAnimationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home1);
        AdSettings.addTestDevice("13467df8afadd7b16d20769ea3d9c03a");

        // Both ad slots are loaded or hidden according to connectivity at creation time only;
        // regaining a network later doesn't reload them.
        shownativeGoogle();
        shownativeGoogle1();
        // Must run before any displayMeteo or applyColorsFromPrefs call, since those use the views
        // and color lists it fills.
        setupViews();
        // Provides the LocationManager and criteria that the platform-location fallbacks need
        // later.
        installLocationManager();

        // Starts the background fetch that fills the shared Utils lists and acc_link used by the
        // "more" menu item.
        CallApiForBackDialog();

        // Speech can be used only after the engine calls onInit with SUCCESS.
        tts = new TextToSpeech(this, this);

        // The request is only built here; updates are actually requested later in
        // refreshLocationAsk or locationFailed.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

        // The client is built once per activity instance; onStart connects it and onStop
        // disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        GCM_Notification();
    }

    private void GCM_Notification() {
        // The receiver only reads preferences; the token must already be saved there with
        // sentTokenToServer set for Utils.DEVICE_ID to change.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @SuppressLint("LongLogTag")
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
                // When the flag is false, Utils.DEVICE_ID keeps whatever value it already had.
                if (sentToken) {
                    Utils.DEVICE_ID = sharedPreferences.getString(QuickstartPreferences.DEVICE_TOKEN, null);
                    Log.d(TAG, "onReceive() called with: DEVICE_ID[ " + (Utils.DEVICE_ID != null ? "set" : "null") + " ]");
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Starts RegistrationIntentService as a started service; its results come back through
        // preferences rather than a return value.
        startService(intent);
    }

    private void setupViews() {
        forecastsView = (ForecastsView) findViewById(R.id.forecasts);
        // Gives the forecast strip a reference to this activity.
        forecastsView.setMeteoActivity(this);
        tempTxt = (TextView) findViewById(R.id.temperature);
        // Each view is added to the main or secondary color list right after lookup; that choice
        // fixes which preference color it gets in applyColorsFromPrefs.
        meteoViewsMainColor.add(tempTxt);
        humidityTxt = (TextView) findViewById(R.id.humidity);
        meteoViewsSecondColor.add(humidityTxt);
        img = (ImageView) findViewById(R.id.img);
        cityTxt = (TextView) findViewById(R.id.city);
        meteoViewsMainColor.add(cityTxt);
        windTxt = (TextView) findViewById(R.id.wind);
        meteoViewsSecondColor.add(windTxt);
        conditionTxt = (TextView) findViewById(R.id.condition);
        meteoViewsSecondColor.add(conditionTxt);
        dayDateTv = (TextView) findViewById(R.id.day_date);
        meteoViewsMainColor.add(dayDateTv);
        pressureTv = (TextView) findViewById(R.id.pressure_txt);
        meteoViewsMainColor.add(pressureTv);
        pressure = (TextView) findViewById(R.id.pressure);
        meteoViewsSecondColor.add(pressure);
        dewpointTv = (TextView) findViewById(R.id.dewpoint_txt);
        meteoViewsMainColor.add(dewpointTv);
        dewpoint = (TextView) findViewById(R.id.dewpoint);
        meteoViewsSecondColor.add(dewpoint);
        sunriseTv = (TextView) findViewById(R.id.sunrise);
        meteoViewsSecondColor.add(sunriseTv);
        sunsetTv = (TextView) findViewById(R.id.sunset);
        meteoViewsSecondColor.add(sunsetTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        staticImages[0] = (ImageView) findViewById(R.id.humidityImg);
        staticImages[1] = (ImageView) findViewById(R.id.windImg);
        sunriseImg = (ImageView) findViewById(R.id.sunriseImg);
        sunsetImg = (ImageView) findViewById(R.id.sunsetImg);

        city_nameclick = (LinearLayout) findViewById(R.id.city_nameclick);
        // A tap loads an interstitial and opens the city list at the same time;
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ListCitiesActivity forward instead of
        // stacking a new one.
        city_nameclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFBFullAds();
                Intent intentList = new Intent(getApplicationContext(), ListCitiesActivity.class);
                intentList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentList);
            }
        });

        myAnimationDrawable = createAnimationDrawable();
        gif_img = (ImageView) findViewById(R.id.gif_img);
        gif_img.setImageDrawable(myAnimationDrawable);
        // start() is posted so it runs once the view is attached to a window; starting an
        // AnimationDrawable while still in onCreate may not animate.
        gif_img.post(new Runnable() {
            @Override
            public void run() {
                myAnimationDrawable.start();
            }
        });
    }

    /**
     * Each call destroys the last interstitial and creates a new one with this activity as its
     * listener; the ad is shown from onAdLoaded once loading finishes, not here.
     */
    private void ShowFBFullAds() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(MeteoActivity.this, getString(R.string.fb_interstitial));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    /**
     * Builds the windmill loop from 16 frames of 100 ms each, so one full turn takes 1.6 s;
     * setOneShot(false) makes it repeat.
     */
    private AnimationDrawable createAnimationDrawable() {
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_1), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_2), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_3), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_4), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_5), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_6), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_7), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_8), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_9), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_10), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_11), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_12), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_13), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_14), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_15), 100);
        anim.addFrame(getResources().getDrawable(R.drawable.windmill_16), 100);

        anim.setOneShot(false);
        return anim;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Colors are reapplied on every resume so a change made on the preferences screen shows on
        // return.
        applyColorsFromPrefs();
        // The default true means a fresh install skips this; on first run the dialog from onStart
        // calls manageMeteo when it is dismissed.
        if (!getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean(IS_FIRST_RUN, true)) {
            // manage meteo only if it isn't the first application launch
            manageMeteo();
        }
        // When Util.SKIP_LAST_CITY_RELOAD equals "0", the last-known city is also loaded, on top
        // of whatever manageMeteo started.
        if (Util.SKIP_LAST_CITY_RELOAD.equals("0")){
            Log.i("vbvb", "onResume: " + Util.SKIP_LAST_CITY_RELOAD);
            refreshCurrentCity();
        }

        // Sends an analytics screen view on every resume.
        sendScreenView(this);
    }

    /**
     * Picks one of three paths: reload a stored location that is stale or forced, locate the
     * device when there is no usable meteo, or redraw cached data that is still fresh.
     */
    private void manageMeteo() {
        // get meteo from intent, maybe it was a recent search
        if (meteo == null) {
            // The intent is read only while meteo is null, so a restored or already displayed
            // meteo wins over the launching extra.
            meteo = (Meteo) this.getIntent().getSerializableExtra("meteo");
        }
        if (meteo == null || meteo.isOutOfDate() || Util.FORCE_REFRESH_CACHE) {
            // A reload needs a stored location. A null meteo, or a stale one without a location,
            // falls through to device location instead.
            if (meteo != null && meteo.getLocation() != null && (Util.FORCE_REFRESH_CACHE || meteo.isOutOfDate())) {
                CityMeteoLoader loader = new CityMeteoLoader(MeteoActivity.this);
                // From Honeycomb on, executeOnExecutor with the thread pool lets this loader run
                // in parallel with other AsyncTasks; earlier versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meteo.getLocation());
                } else {
                    loader.execute(meteo.getLocation());
                }
            } else {
                // meteo for the device location
                if(mGoogleApiClient.isConnected()) {
                    getLastLocation();
                } else if(mGoogleApiClient.isConnecting()){
                    // The delayed task already runs on the main looper, so runOnUiThread calls
                    // getLastLocation straight away, or the platform's cached fix when the client
                    // is still not connected.
                    handler.postDelayed(new Runnable() { @Override public void run() { runOnUiThread(new Runnable() {
                        @Override public void run() { if (mGoogleApiClient.isConnected()) getLastLocation(); else loadLocationFromLastKnown(); } }); } }, 1500);
                }
                else {
                    loadLocationFromLastKnown();
                }
            }
        } else {
            // refresh meteo with last informations
            hideProgressBar();
            displayMeteo(meteo);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect() returns at once; onConnected or onConnectionFailed arrive later, which is why
        // manageMeteo and refreshLocation also check isConnecting.
        mGoogleApiClient.connect();
        final SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // Only on first run: the dialog must be dismissed before the first weather load, because
        // onResume skips manageMeteo while the flag is still true.
        if (settings.getBoolean(IS_FIRST_RUN, true)) {
            new MaterialDialog.Builder(this).content(R.string.msg_cookies).positiveText(android.R.string.ok).dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // commit() writes the flag synchronously before manageMeteo runs. The listener
                    // fires on any dismissal, including back or an outside tap, so every way of
                    // closing the dialog clears the flag.
                    settings.edit().putBoolean(IS_FIRST_RUN, false).commit();
                    // manage meteo
                    manageMeteo();
                }
            }).show();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with connect in onStart; fused updates were already removed in onPause.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speech stops when the screen leaves the foreground; both location listeners are then
        // detached so no fix arrives while paused.
        if (tts != null) {
            tts.stop();
        }
        removeLocationManager();
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (tts != null)
        {
            // Releases the speech engine; tts is never recreated, so this instance can't speak
            // again after destruction.
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int code) {
        if (code == TextToSpeech.SUCCESS)
        {
            // Any other code leaves speech disabled for the life of the activity.
            isTTSActived = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "refresh" and "location" both reload the stored last-known city rather than asking for a
        // new fix; "returnCurrentCity" uses Util.getLastLocatedCity instead.
        switch (item.getItemId()) {
            case R.id.city: {
                refreshCity();
                break;
            }
            case R.id.world: {
                startActivity(UtilActionBar.createWorldIntent(this));
                // Counts this navigation through UtilAds, as does the preferences item.
                UtilAds.incCounter(getApplicationContext());
                break;
            }
            case R.id.refresh: {
                refreshCurrentCity();
                break;
            }
            case R.id.location: {
                refreshCurrentCity();
                break;
            }
            case R.id.returnCurrentCity: {
                refreshLastLocatedCity();
                break;
            }
            case R.id.share: {
                shareMeteo();
                break;
            }
            case R.id.speak: {
                playMeteo();
                break;
            }
            case R.id.preferences: {
                startActivity(UtilActionBar.createPreferencesIntent(getApplicationContext()));
                UtilAds.incCounter(getApplicationContext());
                break;
            }
            case R.id.more: {
                // acc_link is set only by the background fetch in CallApiForBackDialog, so this
                // item works only after that fetch has parsed at least one entry and a network is
                // present.
                if (isOnline() && Utils.acc_link != null) {
                    moreapp();
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.privacy_policy: {
                Intent i = new Intent(this, WebActivity.class);
                startActivity(i);
                break;
            }

        }
        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens acc_link with ACTION_VIEW; an ActivityNotFoundException means no installed app handles
     * it and is reported by a toast.
     */
    private void moreapp() {
        Uri uri = Uri.parse(Utils.acc_link);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads a native express ad into adView1 only when a network is active at call time; otherwise
     * the container is set to GONE so it takes no space.
     */
    private void shownativeGoogle() {
        LinearLayout llAdView = (LinearLayout) findViewById(R.id.llAdView);
        if (isOnline()) {
            llAdView.setVisibility(View.VISIBLE);
            Log.v("hghjjh", "fdfdgdf");
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            llAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as shownativeGoogle for the second slot, llAdView1 and adView2.
     */
    private void shownativeGoogle1() {
        LinearLayout llAdView1 = (LinearLayout) findViewById(R.id.llAdView1);
        if (isOnline()) {
            llAdView1.setVisibility(View.VISIBLE);
            Log.v("hghjjh", "fdfdgdf");
            NativeExpressAdView adView2 = (NativeExpressAdView) findViewById(R.id.adView2);
            AdRequest request = new AdRequest.Builder().build();
            adView2.loadAd(request);
        } else {
            llAdView1.setVisibility(View.GONE);
        }
    }

    /**
     * Loads weather for the city from Util.getLastKnownCity on the thread pool; the lint
     * suppression covers executeOnExecutor, which needs API 11.
     */
    @SuppressLint("NewApi")
    private void refreshCurrentCity() {
        final GeoLocation currentCity = Util.getLastKnownCity(getApplicationContext());
        CityMeteoLoader loader = new CityMeteoLoader(this);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentCity);
    }


    /**
     * Like refreshCurrentCity, but the city comes from Util.getLastLocatedCity.
     */
    @SuppressLint("NewApi")
    private void refreshLastLocatedCity() {
        final GeoLocation lastLocatedCity = Util.getLastLocatedCity(getApplicationContext());
        CityMeteoLoader loader = new CityMeteoLoader(this);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastLocatedCity);
    }

    /**
     * A stale meteo with a location is reloaded; a fresh one only runs a WaitAsyncTask given the
     * progress bar and 1500, with no network call. With no meteo or no location it falls back to
     * the last-known city.
     */
    @SuppressLint("NewApi")
    private void refreshCity() {
        if (meteo != null && meteo.getLocation() != null) {
            if (meteo.isOutOfDate()) {
                CityMeteoLoader loader = new CityMeteoLoader(this);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meteo.getLocation());
            } else {
                new WaitAsyncTask(progressBar, 1500).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        } else {
            refreshCurrentCity();
        }
    }

    /**
     * Same three-way choice as manageMeteo: connected gives a fused request, connecting retries
     * after 1.5 s (with the platform listener if still not connected), anything else uses the
     * platform listener with its 15 s timeout.
     */
    private void refreshLocation() {
        if (mGoogleApiClient.isConnected()) {
            refreshLocationAsk();
        } else if (mGoogleApiClient.isConnecting()) {
            handler.postDelayed(new Runnable() { @Override public void run() { runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (mGoogleApiClient.isConnected()) refreshLocationAsk(); else refreshPosition(); } }
            ); } }, 1500);
        }
        else {
            Log.e("network", " ");
            refreshPosition();
        }
    }

    private void refreshLocationAsk() {

        // Get Location Manager and check for GPS & Network location services
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Exceptions will be thrown if provider is not permitted.
        try {
            // isProviderEnabled can throw when a provider isn't permitted; the catch at the end
            // then skips the whole request silently.
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.e("gps", " " + gps_enabled);
            Log.e("network", " " + network_enabled);

            // Notify users and show settings if they are disabled
            if(!gps_enabled && !network_enabled) {
                new MaterialDialog.Builder(this)
                        .title(R.string.enable_gps_title)
                        .content(R.string.enable_gps_content)
                        .positiveText(R.string.enable)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                MeteoActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Toast.makeText(MeteoActivity.this, R.string.location_failed, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

            } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Updates are delivered to this activity's onLocationChanged, which loads weather
                // and removes updates after the first fix.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } catch (Exception ex) {}
    }

    private void refreshPosition() {
        // The timeout is armed before registering so that a provider that never answers still ends
        // in a failure toast after 15 s.
        scheduleTimerForLocation();
        // The true flag limits the choice to enabled providers, so null means none matching the
        // fine-accuracy criteria is on.
        String provider = Util.getBestProviderForLocation(locationManager, providerCriteria, true);

        if (provider != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // minTime and minDistance of 0 ask for fixes as often as the provider can give
                // them; LiveWeatherLocationListener unregisters after the first one.
                locationManager.requestLocationUpdates(provider, 0, 0, fastMeteoLocationListener);
            }
        } else {
            displayLocationFailed();
        }
    }

    private void CallApiForBackDialog() {

        // The shared lists are cleared first so a repeated call doesn't append duplicate entries.
        Utils.listIcon.clear();
        Utils.listName.clear();
        Utils.listUrl.clear();

        // The request runs on a new thread so the network call stays off the main thread.
        new Thread(new Runnable() { @Override public void run() { CallAPI.callGet("", "melvinex_splash/353/1", false, new CallAPI.ResultCallBack() {

            @Override
            public void onSuccess(int responseCode, String strResponse) {
                System.out.println("Response-" + strResponse);
                System.out.println("Code-" + responseCode);
                try {
                    JSONObject jObject = new JSONObject(strResponse);
                    // Each entry in "data" appends its name, link and icon at the same index of
                    // the three lists, keeping them aligned; account_link is overwritten on each
                    // entry, so the last entry's value remains.
                    JSONArray jArray = jObject.getJSONArray("data");
                    for (int d = 0; d < jArray.length(); d++) {
                        JSONObject objJson = jArray.getJSONObject(d);
                        String appName = objJson.getString("app_name");
                        String appLink = objJson.getString("app_link");
                        String appIcon = objJson.getString("app_icon");
                        Utils.acc_link = objJson.getString("account_link");
                        System.out.println("photo_url -" + appName);
                        System.out.println("photo_url -" + appLink);
                        System.out.println("photo_url -" + appIcon);

                        Utils.listIcon.add(appIcon);
                        Utils.listName.add(appName);
                        Utils.listUrl.add(appLink);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();  }
            }

            // On failure or cancel the lists stay empty and acc_link keeps its previous value.
            @Override
            public void onFailure(int responseCode, String strResponse) {}

            @Override
            public void onCancelled() { }
        }); } }).start();
    }

    private void installLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        providerCriteria = new Criteria();
        // These criteria are passed to Util.getBestProviderForLocation; ACCURACY_FINE asks for a
        // precise provider.
        providerCriteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    /**
     * Uses the platform's cached fix without waiting for a new one. With no enabled provider, the
     * null location sends loadMeteoForLocation to the last-known city; with neither permission it
     * returns and loads nothing.
     */
    private void loadLocationFromLastKnown() {
        Location lastKnown = null;
        String provider = Util.getBestProviderForLocation(locationManager, providerCriteria, true);
        if (provider != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastKnownLocation returns null when the provider has no cached fix, and
            // loadMeteoForLocation handles that case.
            lastKnown = locationManager.getLastKnownLocation(provider);
            Log.e("location1", " ");
        }
        loadMeteoForLocation(lastKnown);
    }

    /**
     * Called from onPause, from the platform listener after its first fix, and from the timer task
     * on its background thread; it does nothing without a location permission.
     */
    private void removeLocationManager() {
        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.removeUpdates(fastMeteoLocationListener);
        }
    }

    @SuppressLint("NewApi")
    private void loadMeteoForLocation(Location lastKnown) {
        // Every location path ends here: a fix starts MeteoHomeLoader, and a null falls back to
        // refreshCurrentCity.
        if (lastKnown != null) {
            // start process
            MeteoHomeLoader meteo = new MeteoHomeLoader(this);
            meteo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastKnown);

        } else {
            refreshCurrentCity();
        }
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void displayToastError(Exception exception) {
    }

    public void displayLocationFailed() {
        // Uses the application context so the toast doesn't depend on this window; it is also
        // reached from TimerHandler when the timer expires.
        Toast.makeText(getApplicationContext(), getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
    }

    private void scheduleTimerForLocation() {
        // Each call starts a new Timer thread; after 15000 ms the task unregisters the listener
        // and posts to TimerHandler, which was created here on the main thread and shows the toast
        // there.
        timerForLocation = new Timer();
        timerTaskForLocation = new TimerTaskForLocation(new TimerHandler(this));
        timerForLocation.schedule(timerTaskForLocation, LOCATION_UPDATE_LIMIT);
    }

    private void cancelTimerForLocation() {
        // Stops the pending timeout so a fix that arrived in time doesn't also produce the failure
        // toast.
        timerForLocation.cancel();
    }

    public void displayMeteo(Meteo m) {
        // A null argument is ignored. A Meteo without current conditions only produces the
        // city-not-found toast and doesn't replace the field.
        if (m != null) {
            Context context = getApplicationContext();
            CurrentConditions currentConditions = m.getCurrentConditions();
            if (currentConditions != null) {
                // The field is replaced only here, so a result without current conditions never
                // overwrites the weather on screen.
                meteo = m;
                // temperature, wind
                for (ImageView staticImage : staticImages) {
                    staticImage.setVisibility(View.VISIBLE);
                }
                String city = Util.capitalize(meteo.getCity());
                // Keeps the text before the first comma; for example "Paris, FR" becomes "Paris".
                if (city.contains(",")) {
                    city = city.split(",")[0];
                }
                // Names longer than 20 characters get a size from Util.getTextSize with base 31;
                // shorter names use 28 dip.
                cityTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (city.length() > 20) ? Util.getTextSize(city, 31.0f) : 28.0f);
                cityTxt.setText(city);
                tempTxt.setText(currentConditions.getTemperatureInPreferredUnitWithUnit(context));
                conditionTxt.setText(currentConditions.getCondition());
                String hum = currentConditions.getHumidity();
                // A missing humidity or wind value is shown as the not_available string instead of
                // "null".
                if (hum == null) {
                    hum = getString(R.string.not_available);
                }
                humidityTxt.setText(hum + " ");
                String wind = currentConditions.constructWindCondition();
                if (wind == null) {
                    wind = getString(R.string.not_available);
                }
                windTxt.setText(wind + " ");
                String currentDay = meteo.getCurrentDateFormatted();
                // An empty formatted date leaves the previous date text in place.
                if (!"".equals(currentDay)) {
                    dayDateTv.setText(currentDay);
                }
                // sunrise/sunset
                Date sunrise = meteo.getSunrise();
                Date sunset = meteo.getSunset();
                // Both times must be present; otherwise the sunrise and sunset rows keep their
                // earlier state.
                if (sunrise != null && sunset != null) {
                    sunriseTv.setText(Util.SUN_HOURS_FORMATTER.format(sunrise));
                    sunsetTv.setText(Util.SUN_HOURS_FORMATTER.format(sunset));
                    sunriseImg.setVisibility(View.VISIBLE);
                    sunsetImg.setVisibility(View.VISIBLE);
                }
                if (pressureTv != null && pressure != null) {
                    String tmp = currentConditions.getPressure();
                    // Pressure and dew point rows stay hidden until a value exists; a later null
                    // leaves the previous value on screen.
                    if (tmp != null) {
                        pressureTv.setVisibility(View.VISIBLE);
                        pressure.setText(tmp + " ");
                    }
                }
                if (dewpointTv != null && dewpoint != null) {
                    String tmp = currentConditions.getDewpointInPreferredUnit(context);
                    if (tmp != null) {
                        dewpointTv.setVisibility(View.VISIBLE);
                        dewpoint.setText(tmp + " ");
                    }
                }

                // An empty forecast list leaves the strip showing the previous forecasts.
                if (m.getForecastConditionses().size() > 0) {
                    forecastsView.setForecastConditions(meteo.getForecastConditionses());
                }
            } else {
                // Replaces the #city# placeholder; a null city becomes an empty string.
                Toast.makeText(context, getString(R.string.city_not_found).replace("#city#", m
                        .getCity() == null ? "" : m.getCity()), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Applies the text colors stored in the preferences.
     */
    private void applyColorsFromPrefs() {
        mapColors = Util.getColorsFromPreferences(getApplicationContext());
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so the
        // stored values must be valid color strings such as "#FFFFFF".
        int mainTextColor = Color.parseColor(mapColors.get("textColor"));
        for (TextView textView : meteoViewsMainColor) {
            // The null check skips views the layout doesn't contain.
            if (textView != null) {
                textView.setTextColor(mainTextColor);
            }
        }
        int secondTextColor = Color.parseColor(mapColors.get("secondTextColor"));
        for (TextView textView : meteoViewsSecondColor) {
            if (textView != null) {
                textView.setTextColor(secondTextColor);
            }
        }
        // Forecasts
        if (forecastsView != null) {
            forecastsView.applyTextColor(mainTextColor, secondTextColor);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs between onStart and onResume, so manageMeteo sees the restored meteo, ignores the
        // intent extra and, if still fresh, redraws without reloading.
        meteo = (Meteo) savedInstanceState.getSerializable("meteo");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Meteo must be Serializable for this; it is stored before super so the bundle carries it.
        outState.putSerializable("meteo", meteo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only DIALOG_FORECAST_ID produces a dialog; any other id returns null.
        switch (id) {
            case DIALOG_FORECAST_ID:
                dialog = createForecastDialog();
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // Runs on every showDialog with the bundle from displayForecast. That bundle has no
        // DAY_ID, so getInt returns its default 0 and the index check passes.
        ForecastConditions forecastCondition = (ForecastConditions) args.getSerializable(FORECAST);
        int index = args.getInt(DAY_ID);
        if (id == DIALOG_FORECAST_ID && index >= 0 && forecastCondition != null) {
            if (forecastCondition != null) {
                // Colors are reread from preferences every time the dialog is shown.
                HashMap<String, String> mapColors = Util.getColorsFromPreferences(getApplicationContext());
                int textColor = Color.parseColor(mapColors.get("textColor"));
                TextView day = (TextView) dialog.findViewById(R.id.day);
                day.setText(Util.capitalize(forecastCondition.getDayOfWeekLong()));
                day.setTextColor(textColor);
                ListView listView = (ListView) dialog.findViewById(R.id.list);
                // A new adapter on every show binds the list to the hourly forecasts of the chosen
                // day.
                listView.setAdapter(new HoursForecastsAdapter(forecastCondition.getHoursForecasts()));
            }
        }
    }

    private Dialog createForecastDialog() {
        // The dialog has no title bar, closes on an outside tap and wraps its content in width.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forecasts_hours);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return dialog;
    }

    public void displayForecast(ForecastConditions forecastConditions) {
        // A null forecast is ignored; the managed dialog API hands args to onPrepareDialog.
        if (forecastConditions != null) {
            Bundle args = new Bundle();
            args.putSerializable(FORECAST, forecastConditions);
            showDialog(DIALOG_FORECAST_ID, args);
        }
    }

    /**
     * Share the meteo data.
     */
    private void shareMeteo() {
        boolean error = false;
        // The bitmap is built from the current meteo; a null bitmap or no external storage
        // directory leads to the error toast.
        Bitmap bm = UtilShare.generateMeteoBitmap(getApplicationContext(), meteo);
        File imageFile = null;
        if (bm != null && Environment.getExternalStorageDirectory() != null) {
            // The fixed path liveweather/share/meteo.png is overwritten on every share.
            File rootDirectory = new File(Environment.getExternalStorageDirectory(), UtilShare.SHARE_DIRECTORY);
            rootDirectory.mkdirs();
            imageFile = new File(rootDirectory, UtilShare.SHARE_FILENAME);
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value of 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                error = true;
            }
        } else {
            error = true;
        }

        if (error || imageFile == null) {
            Toast.makeText(getApplicationContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        } else {
            String city = meteo.getCity();
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType(UtilShare.ATTACH_TYPE);
            // The #city# placeholders in the subject and body are replaced with the city name.
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject).replace("#city#", city));
            i.putExtra(android.content.Intent.EXTRA_TEXT, UtilShare.formatContent(getString(R.string.mail_text).replace("#city#", city)));
            // The image is attached as a file Uri to the chooser intent.
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(i, UtilShare.INTENT_SHARE));
        }
    }

    /**
     * Play the meteo data.
     */
    private void playMeteo() {
        // Speaking needs an initialised engine, a loaded meteo and its current conditions;
        // otherwise only a toast is shown.
        if (tts == null || !isTTSActived || meteo == null || meteo.getCurrentConditions() == null) {
            Toast.makeText(this, R.string.play_meteo_error, Toast.LENGTH_SHORT).show();
        } else {
            // The device locale is applied only on an exact LANG_AVAILABLE result; country or
            // variant matches return other codes and keep the engine's current language.
            if (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(Locale.getDefault());
            }
            // QUEUE_FLUSH drops anything still queued, so pressing speak again restarts the
            // report.
            tts.speak(UtilTTS.formatTextMeteo(getApplicationContext(), meteo), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Handles the platform-provider path: the first fix cancels the timeout, loads weather and
     * unregisters, so it acts once for each refreshPosition call.
     */
    private class LiveWeatherLocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            cancelTimerForLocation();
            loadMeteoForLocation(location);
            removeLocationManager();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Stops listening for locations once the time limit is reached.
     */
    private class TimerTaskForLocation extends TimerTask {

        private TimerHandler timerHandler;

        public TimerTaskForLocation(TimerHandler timerHandler) {
            this.timerHandler = timerHandler;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, so the toast is passed to the handler instead
            // of being shown here.
            removeLocationManager();
            timerHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Reports the location failure on the thread that created the handler.
     */
    private class TimerHandler extends Handler {

        private MeteoActivity meteoActivity;

        public TimerHandler(MeteoActivity meteoActivity) {
            this.meteoActivity = meteoActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message shows the failure toast; the value sent doesn't matter.
            this.meteoActivity.displayLocationFailed();
        }

    }

    /**
     * Fills the forecast dialog with one row per HoursForecasts, reusing row views through
     * ViewHolder tags.
     */
    public class HoursForecastsAdapter extends BaseAdapter {

        private List<HoursForecasts> hoursForecasts = new ArrayList<HoursForecasts>();

        public HoursForecastsAdapter(List<HoursForecasts> hoursForecasts) {
            this.hoursForecasts = hoursForecasts;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reported as false, while BaseAdapter's isEnabled still returns true for each row.
            return false;
        }

        @Override
        public int getCount() {
            return hoursForecasts.size();
        }

        @Override
        public HoursForecasts getItem(int position) {
            // A position out of range gives null, and getView then leaves the row's old content.
            return position < hoursForecasts.size() ? hoursForecasts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise its cached holder
            // is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.forecast_meteo, parent, false);
                holder = new ViewHolder();
                holder.day = (TextView) convertView.findViewById(R.id.day);
                holder.wind = (TextView) convertView.findViewById(R.id.wind);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.highTemp = (TextView) convertView.findViewById(R.id.highTemp);
                holder.condition = (TextView) convertView.findViewById(R.id.condition);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HoursForecasts currentItem = getItem(position);
            if (currentItem != null) {
                Context context = getApplicationContext();
                // Colors are read from preferences on every row bind, so they follow preference
                // changes.
                HashMap<String, String> mapColors = Util.getColorsFromPreferences(context);
                int textColor = Color.parseColor(mapColors.get("textColor"));
                int secondTextColor = Color.parseColor(mapColors.get("secondTextColor"));
                holder.day.setText(currentItem.getHour());
                holder.day.setTextColor(textColor);
                Integer icon = UtilIcons.icon(currentItem.getIcon());
                // A null icon leaves the image as it was.
                if (icon != null) {
                    holder.img.setImageResource(icon);
                }
                holder.highTemp.setText(currentItem.getHighTemperatureInPreferredUnitWithUnit(context));
                holder.highTemp.setTextColor(secondTextColor);
                holder.condition.setText(currentItem.getCondition());
                holder.condition.setTextColor(secondTextColor);
                // The trailing space matches the formatting of the other value fields.
                holder.wind.setText(currentItem.getWind() + " ");
                holder.wind.setTextColor(secondTextColor);
            }

            return convertView;
        }

        /**
         * Caches the row's view lookups so getView doesn't call findViewById on every bind.
         */
        class ViewHolder {
            TextView day;
            TextView highTemp;
            TextView condition;
            ImageView img;
            TextView wind;
        }
    }

    /**
     * Google API callback methods
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // When Play Services can't connect, the platform's cached fix is used instead.
        loadLocationFromLastKnown();
    }

    @Override
    public void onConnected(@Nullable Bundle arg0) {
        // Once connected with google api, get the location
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only records the cached fused fix and loads nothing; manageMeteo loads weather
            // through getLastLocation.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onLocationChanged(Location location) {
        // Fused callback: the first fix loads weather and removes updates, so each request leads
        // to one load.
        mLastLocation = location;
        loadMeteoForLocation(mLastLocation);
        stopLocationUpdates();
    }

    protected void stopLocationUpdates() {
        // Called from onPause and after a fused fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Works like refreshLocationAsk, but each provider check has its own try so an exception
     * leaves just that flag false. Its negative button falls back to the platform's last known fix
     * instead of showing a toast.
     */
    private void locationFailed() {
        // Get Location Manager and check for GPS & Network location services
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Exceptions will be thrown if provider is not permitted.
        try    { gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
        try { network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) {}

        // Notify users and show settings if they are disabled
        if(!gps_enabled && !network_enabled) {
            new MaterialDialog.Builder(this)
                    .title("Failed")
                    .content("Do you want to open settings")
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            MeteoActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .negativeText("Ko")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            loadLocationFromLastKnown();
                        }
                    }).show();
        } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Uses the fused cached fix when there is one, and otherwise the platform's last known fix;
     * with neither permission nothing happens.
     */
    private void getLastLocation() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation == null) {
                loadLocationFromLastKnown();
            } else {
                loadMeteoForLocation(mLastLocation);
            }
        }
    }

    protected void sendScreenView(Activity activity) {

        Tracker t = ((LiveWeatherApp) activity.getApplication()).getTracker(
                LiveWeatherApp.TrackerName.APP_TRACKER);

        // Every view is reported under the fixed screen name ScreenNames.METEO.
        t.setScreenName(ScreenNames.METEO);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Set by the first offline back press and cleared again 5 s later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // Online: replace the task with ExitActivity and finish. Offline: only a second press
        // within 5 s performs the default back; the first shows a hint.
        if (isOnline()) {
            Intent intent = new Intent(MeteoActivity.this, ExitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else  if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Resets the flag after 5000 ms, so two presses further apart both count as a
                    // first press.
                    doubleBackToExitPressedOnce=false;
                }
            }, 5000);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True while the active network is connected or connecting; null network info counts as
        // offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial as soon as it has loaded; the check reads the field, which a
        // later tap may already have replaced.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
