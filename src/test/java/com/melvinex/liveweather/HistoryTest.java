/*
 * Robolectric tests of the history screens. The monthly averages chart is drawn onto a bitmap
 * canvas, and the positions of its recorded text are compared. The hottest and coldest buttons are
 * checked for the map intent they start and its flag. A coldest-records map is drawn, its records
 * are matched against the string resource, and one record is touched to open its dialog. The help
 * screen's text is compared with its string resource.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.activity.HelpActivity;
import com.melvinex.liveweather.activity.HistoryActivity;
import com.melvinex.liveweather.activity.MapHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends TestSupport {

    /**
     * Casts without checking, so the id must name a TextView inside the given view or the test
     * ends with an exception.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void historyChartsAveragesAndOpensTheRecordMaps() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AverageTempsView chart = (AverageTempsView) history.findViewById(R.id.averageTemps);
        // The chart must already hold its data after setup, before anything is drawn.
        assertTrue(chart.isDataSetted());
        // Each month draws its name, high, low and average: every low stays below every high.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Screen y grows downward, so the high with the largest y is the lowest high and the low
        // with the smallest y is the highest low. For example, highs at y 40 to 90 and lows at y
        // 120 to 170 give 90 < 120. The start values 0 and MAX_VALUE let the first month set both.
        float lowestHigh = 0, highestLow = Float.MAX_VALUE;
        for (int i = 0; i < 12; i++) {
            // With four texts per month, event 4*i+1 is month i's high and 4*i+2 its low. For the
            // third month (i = 2) these are events 9 and 10. This holds only if nothing else is
            // drawn before or between the months.
            lowestHigh = Math.max(lowestHigh, shadowOf(canvas).getDrawnTextEvent(4 * i + 1).y);
            highestLow = Math.min(highestLow, shadowOf(canvas).getDrawnTextEvent(4 * i + 2).y);
        }
        assertTrue(lowestHigh < highestLow);
        history.findViewById(R.id.hottest).performClick();
        Intent hottest = shadowOf(history).getNextStartedActivity();
        assertEquals(MapHistoryActivity.class.getName(), hottest.getComponent().getClassName());
        // The extra is read with a default opposite to the expected value, so a missing extra
        // fails as well.
        assertTrue(hottest.getBooleanExtra("MAP_HISTORY_TYPE", false));
        history.findViewById(R.id.coldest).performClick();
        // The default is true here, so only an explicit false passes.
        assertFalse(shadowOf(history).getNextStartedActivity().getBooleanExtra("MAP_HISTORY_TYPE", true));
    }

    @Test
    public void aRecordMapShowsItsRecordsAndTheirDialog() {
        // false selects the coldest records, the same set as the coldest string array checked
        // below.
        Intent coldest = new Intent(app, MapHistoryActivity.class).putExtra("MAP_HISTORY_TYPE", false);
        MapHistoryActivity activity = Robolectric.buildActivity(MapHistoryActivity.class, coldest).setup().get();
        View map = activity.findViewById(R.id.mapHistory);
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // Each record is a ;-separated string. Field 0 must be drawn as it is, and field 3 with °C
        // appended.
        for (String record : app.getResources().getStringArray(R.array.coldest)) {
            String[] fields = record.split(";");
            assertTrue(drawn.contains(fields[0]));
            assertTrue(drawn.contains(fields[3] + "°C"));
        }

        // Converts the station's latitude and longitude into a map pixel. The touch lands 2 pixels
        // off that point, so the hit area must allow a small miss.
        int[] vostok = Util.getMapCoordsFromGps(map.getWidth(), map.getHeight(), -78.46, 106.84);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vostok[0] + 2, vostok[1] + 2, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The root view is taken so that the ids below are searched across the whole dialog
        // window.
        View content = dialog.findViewById(R.id.city).getRootView();
        assertEquals("Vostok", text(content, R.id.city));
        assertEquals("Thursday 21 July 1983", text(content, R.id.day));
        assertEquals("-89.2°C", text(content, R.id.temp));
        // The trailing space is part of the expected details text.
        assertEquals("Antarctica ", text(content, R.id.details));
    }

    @Test
    public void helpShowsItsText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help layout must be a container whose first child holds the text view.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
