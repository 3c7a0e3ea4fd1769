/*
 * Loads the privacy policy page bundled with the app into a WebView that fills the screen.
 */
package com.melvinex.liveweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the privacy policy shipped with the app.
 */
public class WebActivity extends AppCompatActivity {

    public static final String PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(PRIVACY_POLICY_URL);
    }
}
