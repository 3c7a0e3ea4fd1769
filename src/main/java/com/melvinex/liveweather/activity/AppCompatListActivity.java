package com.melvinex.liveweather.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AppCompatActivity whose layout holds a list with the id @android:id/list.
 */
public abstract class AppCompatListActivity extends AppCompatActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
