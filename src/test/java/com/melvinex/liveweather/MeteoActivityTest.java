package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melvinex.liveweather.activity.MeteoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeteoActivityTest extends TestSupport {

    private String text(MeteoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsTheWeatherOfTheDevicePosition() {
        setDevicePosition(45.75, 4.85);
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_cookies), dialog.getContentView().getText().toString());
        dialog.dismiss();
        waitUntil(() -> text(activity, R.id.city).equals("Lyon"));
        assertTrue(text(activity, R.id.temperature), text(activity, R.id.temperature).matches("-?\\d+°C"));
        assertTrue(text(activity, R.id.condition).matches("[A-Z][a-z ]+"));
        assertTrue(text(activity, R.id.humidity).matches("\\d+% "));
        assertTrue(text(activity, R.id.wind).matches("[NESW]+ - \\d+\\.\\d km/h "));
        assertTrue(text(activity, R.id.day_date).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(text(activity, R.id.sunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.sunset).matches("\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.pressure).matches("\\d{3,4} "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pressure_txt).getVisibility());
    }
}
