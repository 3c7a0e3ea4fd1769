/*
 * Shows current weather for a list of cities on a full-view world map, each as a red dot with the
 * city name, a temperature and a condition icon placed from latitude and longitude. loadMeteos
 * clears the stored markers and starts a background loader over the city names. publishMeteo
 * stores each result under a hit rectangle, and onDraw paints every stored entry. A touch inside a
 * rectangle passes that Meteo to the activity, which must be set with setMapWorldActivity before
 * loading or touching.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.Util.Meteo;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.activity.MapWorldActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapWorldView extends View {

    private Paint dotPaint;
    private Paint cityPaint;
    private Paint tempPaint;
    private MapWorldActivity mapWorldActivity;
    private int width;
    private int height;

    private HashMap<RectF,Meteo> meteosToDisplay = new HashMap<RectF,Meteo>();

    public MapWorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configurePainters();
    }

    public void setMapWorldActivity(MapWorldActivity mapWorldActivity){
        this.mapWorldActivity=mapWorldActivity;
    }

    @SuppressLint("NewApi")
    public void loadMeteos(ArrayList<String> cities)
    {
        // A null or empty list leaves the current markers in place; otherwise they are cleared
        // before the loader starts, and from Honeycomb on the loader runs on the thread pool
        // instead of queueing behind other AsyncTasks.
        if (cities!=null && cities.size()>0) {
            meteosToDisplay.clear();
            LocationMeteoLoader lml = new LocationMeteoLoader(this.mapWorldActivity.getApplicationContext(), this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                lml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cities.toArray(new String[0]));
            } else {
                lml.execute(cities.toArray(new String[0]));
            }
        }
    }

    public void publishMeteo(Meteo... meteos)
    {
        for(Meteo meteo : meteos) {
            // Meteo values already stored (by equals) are skipped; rectangles use the width and
            // height from the last measure, which are 0 before the first one.
            if (!meteosToDisplay.containsValue(meteo)) {
                meteosToDisplay.put(calculateRectFForMeteo(meteo), meteo);
            }
        }
        invalidate();
    }

    private RectF calculateRectFForMeteo(Meteo meteo){
        int[] coords = Util.getMapCoordsFromGps(width, height, meteo.getLatitude(), meteo.getLongitude());
        int x = coords[0];
        int y = coords[1];
        String city = meteo.getCity();
        // Only the part before the first comma is shown and measured, so "Lyon,FR" becomes "Lyon".
        if (city.contains(",")) {
            city = city.split(",")[0];
        }
        float cityWidth = cityPaint.measureText(city);
        // A label that would cross the right edge moves left by 6 plus its width; the rectangle
        // then runs from x - 4, y - 8 to x + width + 20, y + 27.
        if ((x + 10 + cityPaint.measureText(city)) > width) {
            x -= (6 + cityWidth);
        }
        return new RectF(x - 4, y - 8, x + cityWidth + 20, y + 27);
    }

    public void showProgressBar() {
        // Both progress bar methods need the activity to be set first.
        mapWorldActivity.getProgressBar().setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mapWorldActivity.getProgressBar().setVisibility(View.GONE);
    }

    public void displayToastError(Exception e) {
    }

    private void configurePainters() {
        dotPaint = new Paint();
        dotPaint.setColor(Color.RED);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cityPaint = new Paint();
        cityPaint.setAntiAlias(true);
        cityPaint.setColor(Color.BLACK);
        cityPaint.setStyle(Paint.Style.STROKE);
        cityPaint.setTextSize(Util.dpiToPixels(getContext(), 10));
        cityPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(Color.BLACK);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setTextSize(Util.dpiToPixels(getContext(), 9));
    }

    // called by the framework to determine how big this view should be
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The size is stored for the GPS-to-pixel mapping; existing rectangles are not recomputed
        // when it changes.
        width = MeasureSpec.getSize(widthMeasureSpec);

        // store the size
        setMeasuredDimension(width, height);
    }

    // the framework calls this when it's time to draw the view
    @Override
    protected void onDraw(Canvas canvas) {
        Collection<Meteo> values = this.meteosToDisplay.values();
        for (Meteo meteo : values) {
            // Coordinates are recomputed on each draw, so the dots follow the current size even
            // though the hit rectangles do not.
            int[] coords = Util.getMapCoordsFromGps(width, height, meteo.getLatitude(), meteo.getLongitude());
            int x = coords[0];
            int y = coords[1];
            canvas.drawOval(new RectF(x-5,y-5,x+5,y+5), this.dotPaint);
            String city = meteo.getCity();
            if(city.contains(",")){city=city.split(",")[0];}
            float cityWidth = cityPaint.measureText(city);
            // The shift here is 18 plus the width, so the name, drawn 10 px right of x, ends left
            // of the dot.
            if ((x + 10 + cityPaint.measureText(city)) > width) {
                x -= (18 + cityWidth);
            }
            canvas.drawText(city,x + 10,y + 5, cityPaint);
            CurrentConditions currentConditions = meteo.getCurrentConditions();
            // Without current conditions, only the dot and the name are drawn.
            if (currentConditions != null) {
                // The temperature text starts 5 px right of the 12 dp icon, with its baseline 9 dp
                // below the icon's top at y + 10.
                canvas.drawText(currentConditions.getTemperatureInPreferredUnit(mapWorldActivity),
                        x + 11 + (int) Util.dpiToPixels(this.getContext(), 12) + 5,
                        y + 10 + (int) Util.dpiToPixels(this.getContext(), 9), tempPaint);

                // The icon is decoded and scaled to a 12 dp square on every draw of every city.
                canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                        UtilIcons.icon(currentConditions.getIcon())),
                        (int) Util.dpiToPixels(this.getContext(), 12), (int) Util.dpiToPixels(this.getContext(), 12),
                        true), x + 11, y + 10, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press looks up a marker; returning true keeps the rest of the gesture coming to
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Meteo meteo = getMeteoForCoord(event.getX(), event.getY());
            if (meteo != null) {
                mapWorldActivity.displayMeteo(meteo);
            }
        }
        return true;
    }

    /**
     * Returns the first matching rectangle in HashMap order when markers overlap; negative
     * coordinates never match.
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
}
