package com.melvinex.liveweather;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melvinex.liveweather.activity.MeteoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (see README): the host's part only. With the stand-in server running in-process, it
 * launches the app at MeteoActivity as a fresh install with location allowed and the device at
 * -Dlat/-Dlng (Lyon by default), dismisses the first-run dialog as a user would, waits for the
 * weather, prints the texts on screen and writes the window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-hdpi")
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        setDevicePosition(Double.parseDouble(System.getProperty("lat", "45.76")), Double.parseDouble(System.getProperty("lng", "4.84")));
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        System.out.println("First-run dialog: " + dialog.getContentView().getText());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TextView city = (TextView) activity.findViewById(R.id.city);
        waitUntil(() -> city.length() > 0 && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        System.out.println("Main screen:");
        printTexts(activity.getWindow().getDecorView());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
