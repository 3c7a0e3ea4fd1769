/*
 * Shows the bar on the UI thread, sleeps off that thread for the given milliseconds, then hides
 * the bar on the UI thread.
 */
package com.melvinex.liveweather;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the progress bar for the given time, without loading anything.
 */
public class WaitAsyncTask extends AsyncTask<Void, Void, Void> {

    private final ProgressBar progressBar;
    private final long millis;

    public WaitAsyncTask(ProgressBar progressBar, long millis) {
        this.progressBar = progressBar;
        this.millis = millis;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An interruption ends the wait early and is swallowed, so the task still returns
            // normally.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressBar.setVisibility(View.GONE);
    }
}
