/*
 * Plots a list of historical weather records on a full-view map, each drawn as a red dot with a
 * city name and a temperature placed from its latitude and longitude. setMeteos supplies the
 * records, and the first onMeasure publishes them once the view size is known. Each record gets a
 * hit rectangle around its label, so a touch inside it sends that record to the activity.
 */
package com.melvinex.liveweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.MapHistoryActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapHistoryView extends View {

    private Paint dotPaint;
    private Paint cityPaint;
    private Paint tempPaint;
    private MapHistoryActivity mapHistoryActivity;
    private int width;
    private int height;
    /**
     * Makes the first measure pass the only one that publishes; later passes keep the existing
     * rectangles even if the size changes.
     */
    private boolean areMeteosDisplayed=false;
    private ArrayList<MeteoHistory> meteos = new ArrayList<MeteoHistory>();
    private HashMap<RectF, MeteoHistory> meteosToDisplay = new HashMap<RectF, MeteoHistory>();

    public MapHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configurePainters();
    }

    public void setMapHistoryActivity(MapHistoryActivity mapHistoryActivity) {
        this.mapHistoryActivity = mapHistoryActivity;
    }

    public void setMeteos(ArrayList<MeteoHistory> meteos)
    {
        // The list is stored as given and reaches the screen only through publishMeteos.
        this.meteos=meteos;
    }

    public void publishMeteos() {
        // Records already present (by equals) are skipped, so a repeat call adds only new ones.
        for(MeteoHistory meteo : this.meteos)
        {
            if (!meteosToDisplay.containsValue(meteo)) {
                meteosToDisplay.put(calculateRectFForMeteo(meteo), meteo);
            }
        }
        invalidate();
    }

    /**
     * Positions depend on width and height, so this must run after measuring. A label that would
     * cross the right edge, and Seville always, moves to the left of the dot. Example: width 1080,
     * x 1000 and a 100 px name give 1110 > 1080, so x becomes 894 and the rectangle spans 890 to
     * 1014.
     */
    private RectF calculateRectFForMeteo(MeteoHistory meteo) {
        int[] coords = Util.getMapCoordsFromGps(width, height, meteo.getLatitude(), meteo.getLongitude());
        int x = coords[0];
        int y = coords[1];
        String city = meteo.getCity();
        float cityWidth = cityPaint.measureText(city);
        if ((x + 10 + cityPaint.measureText(city)) > width || "Seville".equals(city)) {
            x -= (6 + cityWidth);
        }
        // El Azizia's label moves left by half its width less 12 and down 15 px.
        if ("El Azizia".equals(city)) {
            x -= ((cityWidth / 2) - 12);
            y+=15;
        }
        return new RectF(x - 4, y - 8, x + cityWidth + 20, y + 27);
    }

    private void configurePainters() {
        dotPaint = new Paint();
        dotPaint.setColor(Color.RED);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cityPaint = new Paint();
        cityPaint.setAntiAlias(true);
        cityPaint.setColor(Color.BLACK);
        cityPaint.setStyle(Paint.Style.STROKE);
        cityPaint.setTextSize(Util.dpiToPixels(getContext(), 11));
        cityPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(Color.BLACK);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setTextSize(Util.dpiToPixels(getContext(), 10));
    }

    // called by the framework to determine how big this view should be
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);

        // Publishing waits for a measure pass because map coordinates need the view size.
        if (!areMeteosDisplayed) {
            areMeteosDisplayed = true;
            this.publishMeteos();
        }
    }

    // the framework calls this when it's time to draw the view
    @Override
    protected void onDraw(Canvas canvas) {
        Collection<MeteoHistory> values = this.meteosToDisplay.values();
        for (MeteoHistory meteo : values) {
            // Coordinates are recomputed from GPS on each draw rather than read from the
            // rectangles.
            int[] coords = Util.getMapCoordsFromGps(width, height, meteo.getLatitude(), meteo.getLongitude());
            int x = coords[0];
            int y = coords[1];
            canvas.drawOval(new RectF(x - 5, y - 5, x + 5, y + 5), this.dotPaint);
            String city = meteo.getCity();

            float cityWidth = cityPaint.measureText(city);
            // The shift here is 18 plus the name width, so the name, drawn 10 px right of x, ends
            // left of the dot; x 1000 with a 100 px name gives 882, and the text runs from 892 to
            // 992.
            if ((x + 10 + cityPaint.measureText(city)) > width || "Seville".equals(city)) {
                x -= (18 + cityWidth);
            }

            if ("El Azizia".equals(city)) {
                x -= (cityWidth / 2);
                y+=15;
            }

            canvas.drawText(city, x + 10, y + 5, cityPaint);
            String temperatureInPreferredUnit = Util.getTemperatureInPreferredUnit(getContext(), meteo.getTemperature() + "°", true);
            // The temperature sits 15 dp below the dot, under the name.
            canvas.drawText(temperatureInPreferredUnit, x + 15,
                    y + Util.dpiToPixels(this.getContext(), 15), tempPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press looks up a record; returning true keeps the rest of the gesture coming to
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MeteoHistory meteo = getMeteoForCoord(event.getX(), event.getY());
            if (meteo != null) {
                mapHistoryActivity.displayMeteoHistory(meteo);
            }
        }
        return true;
    }

    /**
     * When rectangles overlap, the first match in HashMap order wins.
     */
    private MeteoHistory getMeteoForCoord(float x, float y) {
        if (x >= 0 && y >= 0) {
            for (Map.Entry<RectF, MeteoHistory> entry : meteosToDisplay.entrySet()) {
                RectF rectf = entry.getKey();
                if (rectf != null && rectf.contains(x, y)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
