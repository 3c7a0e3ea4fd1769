/*
 * Stand-in for the colour picker library's ColorPreference (not served): a Preference that holds
 * an int colour. A click offers a list of colours to pick from. See README, "Stand-ins".
 */
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPreference extends Preference {

    private static final String[] NAMES = {"White", "Light grey", "Grey", "Yellow", "Orange", "Cyan", "Green", "Pink"};
    private static final int[] COLORS = {Color.WHITE, Color.parseColor("#DDDDDD"), Color.GRAY, Color.YELLOW,
            Color.parseColor("#FFA500"), Color.CYAN, Color.GREEN, Color.parseColor("#FFC0CB")};

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Saves the colour once the change listener accepts it. */
    public void setColor(int color) {
        if (callChangeListener(color)) {
            persistInt(color);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setColor(COLORS[which]);
                    }
                })
                .show();
    }
}
