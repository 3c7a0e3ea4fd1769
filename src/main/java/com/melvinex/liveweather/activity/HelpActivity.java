/*
 * Shows the help layout and does nothing beyond inflating it.
 */
package com.melvinex.liveweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvinex.liveweather.R;

/**
 * The help text.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
