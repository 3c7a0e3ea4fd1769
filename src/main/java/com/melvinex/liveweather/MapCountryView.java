/*
 * Draws a country map bitmap centred in the view and overlays one weather marker per city, showing
 * a condition icon, a temperature or a wind arrow with its speed. setCities supplies each city's
 * pixel position on the map drawable. loadMeteoForCities starts a background load over those city
 * names, and publishMeteo stores each result keyed by its on-screen hit rectangle. onMeasure
 * rebuilds the scaled bitmap and recomputes every rectangle, and onDraw paints the map and then
 * the markers. A touch inside a rectangle hands that city's Meteo to the activity, so
 * setCountryDrawable and setMapCountryActivity must be called before the view is measured or
 * loaded.
 */
package com.melvinex.liveweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.activity.MapCountryActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCountryView extends View {

    private Paint bgPaint;
    private Paint redPaint;
    private Paint blackPaint;
    private MapCountryActivity mapCountryActivity;
    /**
     * 1 draws the condition icon, 2 the temperature text and 3 the wind arrow with its speed; the
     * show methods switch between them.
     */
    private int displayType = 1;
    private int width;
    private int height;
    private Bitmap bitmap;
    /**
     * Shrink factor from createBitmap; it is applied both to the bitmap and to city coordinates so
     * that markers line up with the shrunk map.
     */
    private float bitmapScale;
    private int countryDrawable;
    /**
     * City name to {x, y} in the map drawable's own pixels; its keys are the names sent to the
     * loader.
     */
    private HashMap<String, Float[]> mapCities = new HashMap<String, Float[]>();
    /**
     * Hit rectangle in view pixels to the weather shown there; the rectangles depend on the
     * current bitmap size and offset, so they are rebuilt whenever the bitmap is.
     */
    private HashMap<RectF, Meteo> meteosToDisplay = new HashMap<RectF, Meteo>();
    private Date lastUpdate;

    /**
     * Ratio of decoded bitmap pixels to the drawable's original pixels, set in createBitmap; it
     * stays 1 until a bitmap is decoded.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    public MapCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configurePainters();
    }

    public void setCountryDrawable(int countryDrawable) {
        this.countryDrawable = countryDrawable;
    }

    public void setMapCountryActivity(MapCountryActivity mapCountryActivity) {
        this.mapCountryActivity = mapCountryActivity;
    }

    private void configurePainters() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setTextSize(Util.dpiToPixels(getContext(), 12));
        blackPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        blackPaint.setAntiAlias(true);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setTextSize(Util.dpiToPixels(getContext(), 9));
        redPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        redPaint.setAntiAlias(true);
    }

    public void showTemp() {
        // Each show method invalidates only when the mode actually changes, so repeated calls with
        // the same mode cause no redraw.
        if (this.displayType != 2) {
            this.displayType = 2;
            invalidate();
        }
    }

    public void showMeteo() {
        if (this.displayType != 1) {
            this.displayType = 1;
            invalidate();
        }
    }

    public void showWind() {
        if (this.displayType != 3) {
            this.displayType = 3;
            invalidate();
        }
    }

    public void showProgressBar() {
        mapCountryActivity.getProgressBar().setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mapCountryActivity.getProgressBar().setVisibility(View.GONE);
    }

    public void displayToastError(Exception e) {
    }

    public void setCities(String[] cities) {
        // Entries are added to the existing map, so earlier cities stay and a repeated name
        // overwrites its coordinates; a null array changes nothing, including lastUpdate.
        if (cities != null) {
            lastUpdate = null;

            // Each entry is "City,Country;x;y", x and y in the map drawable's pixels.
            for (String s : cities) {
                String[] tmp = s.split(";");
                // tmp[0] is the whole "City,Country" key, which must later equal Meteo.getCity()
                // for calculateRectFForMeteo to find the coordinates.
                mapCities.put(tmp[0], new Float[]{Float.valueOf(tmp[1]), Float.valueOf(tmp[2])});
            }
        }
    }

    @SuppressLint("NewApi")
    public void loadMeteoForCities() {
        if (mapCities.size() > 0) {
            if (Util.isLastUpdateOufOfDate(lastUpdate)) {
                // Old markers are dropped and the view is redrawn empty before the new load
                // starts, so no stale markers show while it runs.
                meteosToDisplay.clear();
                invalidate();
                CitiesMapMeteoLoader cmml = new CitiesMapMeteoLoader(this.mapCountryActivity.getApplicationContext(), this);
                // From Honeycomb on, the thread pool executor lets this task run alongside other
                // AsyncTasks instead of queueing behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cmml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapCities.keySet().toArray(new String[0]));
                } else {
                    cmml.execute(mapCities.keySet().toArray(new String[0]));
                }
                // The timestamp is taken when the load starts, not when it finishes.
                lastUpdate = new Date();
            } else {
                // When the data is still fresh, the current markers are kept and only a 1500 ms
                // WaitAsyncTask runs with the activity's progress bar.
                WaitAsyncTask wat = new WaitAsyncTask(mapCountryActivity.getProgressBar(), 1500l);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    wat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    wat.execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Builds a new map instead of editing keys in place, because the rectangles are the hash keys
     * and mutating them would break lookups.
     */
    private void recalculateRectFForMeteos() {
        if (meteosToDisplay != null && meteosToDisplay.size() > 0) {

            HashMap<RectF, Meteo> tmp = new HashMap<RectF, Meteo>(meteosToDisplay.size());
            for (Map.Entry<RectF, Meteo> entry : meteosToDisplay.entrySet()) {
                Meteo meteo = entry.getValue();
                RectF rectF = calculateRectFForMeteo(meteo);
                tmp.put(rectF, meteo);
            }
            meteosToDisplay = tmp;
        }
    }

    public void publishMeteo(Meteo... meteos) {
        for (Meteo meteo : meteos) {
            // A Meteo already stored as a value (by equals) is skipped, so publishing the same
            // result twice adds no second marker.
            if (!meteosToDisplay.containsValue(meteo)) {
                meteosToDisplay.put(calculateRectFForMeteo(meteo), meteo);
            }
        }
        invalidate();
    }

    /**
     * Requires a non-null bitmap and meteo.getCity() to be a key in mapCities. The result is the
     * bitmap's offset in the view, plus the city coordinate scaled by scaleX and bitmapScale,
     * minus half a 21 dp box so that the box centres on the city. Example: view width 1080 and
     * bitmap width 1000 give 540 - 500 = 40; coordinate 300 with scaleX 1 and bitmapScale 0.5
     * gives 150; if 21 dp is 42 px, x = 40 + 150 - 21 = 169.
     */
    private RectF calculateRectFForMeteo(Meteo meteo) {
        Float[] coords = mapCities.get(meteo.getCity());
        float x = (width / 2) - (bitmap.getWidth() / 2) + (coords[0] * scaleX * bitmapScale) -
                (Util.dpiToPixels(this.getContext(), 21) / 2);
        float y = (height / 2) - (bitmap.getHeight() / 2) + (coords[1] * scaleY * bitmapScale) -
                (Util.dpiToPixels(this.getContext(), 21) / 2);
        return new RectF(x, y, x + Util.dpiToPixels(this.getContext(), 21), y + Util.dpiToPixels(this.getContext(), 21));
    }

    public void createBitmap(int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Resource decoding scales for screen density, so the decoded size can differ from the
        // drawable pixel grid that setCities coordinates use.
        bitmap = BitmapFactory.decodeResource(getResources(), countryDrawable, options);
        if (null != bitmap) {
            // getScaledWidth(inDensity) gives the size back at the resource's own density, so
            // scaleX is decoded size over original size; for example, 2000 decoded pixels from a
            // 1000 pixel drawable give 2.
            scaleX = (float) bitmap.getWidth() / (float) bitmap.getScaledWidth(options.inDensity);
            scaleY = (float) bitmap.getHeight() / (float) bitmap.getScaledHeight(options.inDensity);
            bitmapScale = calculateScale(bitmap, w, h);
            // The scaled copy replaces the decoded bitmap, so bitmap.getWidth() elsewhere is the
            // on-screen size.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * bitmapScale), (int) (bitmap.getHeight() * bitmapScale), true);
            recalculateRectFForMeteos();
        }
    }

    /**
     * Only shrinks, so a bitmap that already fits keeps scale 1. Height is fitted first with a 20
     * px margin, and width is refitted only if the result still overflows. Example: a 1200x1000
     * bitmap in a 1000x800 view gives 780/1000 = 0.78, and 936 px fits; a 1400 px wide bitmap
     * would reach 1092, so the scale becomes 980/1400 = 0.7. View sizes of zero or less return 1.
     */
    private float calculateScale(Bitmap bitmap, int pWidth, int pHeight) {
        float scale = 1f;
        if (null != bitmap && pWidth > 0 && pHeight > 0) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            if (bHeight > pHeight || bWidth > pWidth) {
                scale = (float) (pHeight - 20) / (float) bHeight;
                if ((int) (bWidth * scale) > pWidth) {
                    scale = (float) (pWidth - 20) / (float) bWidth;
                }
            }
        }
        return scale;
    }

    // called by the framework to determine how big this view should be
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        // Runs on every measure pass, so each pass decodes the resource and rescales it again.
        createBitmap(width, height);

        // store the size
        setMeasuredDimension(width, height);
    }

    // the framework calls this when it's time to draw the view
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, bgPaint);

        if (bitmap != null) {
            // Uses the same centring offset as calculateRectFForMeteo, so the map and the markers
            // share one origin.
            canvas.drawBitmap(bitmap, (width / 2) - (bitmap.getWidth() / 2),
                    (height / 2) - (bitmap.getHeight() / 2), null);

            for (Map.Entry<RectF, Meteo> entry : meteosToDisplay.entrySet()) {
                displayMeteoOnMap(canvas, entry.getValue(), entry.getKey());
            }
        }
    }

    private void displayMeteoOnMap(Canvas canvas, Meteo meteo, RectF rectf) {
        // Draws at the top-left of the marker rectangle; nothing is drawn when the Meteo or its
        // current conditions are null.
        if (meteo != null && meteo.getCurrentConditions() != null) {
            if (this.displayType == 1) {
                // The icon is decoded and scaled to 17 dp on every draw of every marker.
                Bitmap temp = BitmapFactory.decodeResource(this.getResources(),
                        UtilIcons.icon(meteo.getCurrentConditions().getIcon()));
                if (null != temp) {
                    temp = Bitmap.createScaledBitmap(temp, (int) Util.dpiToPixels(this.getContext(), 17),
                            (int) Util.dpiToPixels(this.getContext(), 17), true);
                    canvas.drawBitmap(temp, rectf.left, rectf.top, null);
                }
            } else if (this.displayType == 2) {
                String temperature = meteo.getCurrentConditions().getTemperatureInPreferredUnit(getContext());
                // A missing or one-character temperature falls back to the first forecast's high,
                // but only when more than one forecast entry exists.
                if (temperature == null || temperature.length() < 2) {
                    List<ForecastConditions> forecastConditionses = meteo.getForecastConditionses();
                    if (forecastConditionses != null && forecastConditionses.size() > 1) {
                        temperature = forecastConditionses.get(0).getHighTemperatureInPreferredUnit(getContext());
                    }
                }
                if (null != temperature) {
                    canvas.drawText(temperature, rectf.left, rectf.top + 20, blackPaint);
                }
            } else if (this.displayType == 3) {
                int intWind;
                Float degreeWind;
                float wind = (float) meteo.getCurrentConditions().getWindSpeed();

                // Offset of the speed label above the rectangle top; it becomes -3 with the
                // no-wind drawable.
                int degreeWindBonus = -8;
                int resource = R.drawable.edge;

                // m/s to km/h
                intWind = (int) (wind * 3.6);
                degreeWind = meteo.getCurrentConditions().getAngleForWind();
                float angleWind = 0;
                // A missing wind angle leaves the arrow unrotated at 0 degrees.
                if (degreeWind != null) {
                    angleWind = degreeWind;
                }

                if (intWind == 0) {
                    degreeWindBonus = -3;
                    resource = R.drawable.no_wind;
                }
                Util.drawRotatedBitmap(canvas, BitmapFactory.decodeResource(this.getResources(),
                        resource), angleWind, rectf.left, rectf.top);
                canvas.drawText(intWind + "", rectf.left, rectf.top + degreeWindBonus, redPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press looks up a marker; returning true for every event keeps the rest of the
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Meteo meteo = getMeteoForCoord(event.getX(), event.getY());
            if (meteo != null && meteo.getCurrentConditions() != null) {
                mapCountryActivity.displayMeteo(meteo);
            }
        }
        return true;
    }

    /**
     * Returns the first rectangle containing the point in HashMap iteration order, so with
     * overlapping markers the winner is unspecified; negative coordinates never match.
     */
    private Meteo getMeteoForCoord(float x, float y) {
        if (x >= 0 && y >= 0) {
            for (Map.Entry<RectF, Meteo> entry : meteosToDisplay.entrySet()) {
                RectF rectf = entry.getKey();
                if (rectf != null && rectf.contains(x, y)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unpacks only a Bundle, whose keys must match those written in onSaveInstanceState; View
        // receives its own wrapped state, not the Bundle.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("mv_super_state");
            this.meteosToDisplay = (HashMap<RectF, Meteo>) bundle.getSerializable("meteosToDisplay");
            this.displayType = bundle.getInt("displayType");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The View's own state is nested inside the Bundle so that onRestoreInstanceState can hand
        // it back unchanged.
        Parcelable s = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("mv_super_state", s);
        bundle.putSerializable("meteosToDisplay", meteosToDisplay);
        bundle.putInt("displayType", displayType);
        return bundle;
    }
}
