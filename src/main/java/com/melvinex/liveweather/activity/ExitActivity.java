/*
 * Lists the names in Utils.listName, and a tap opens the link at the same index of Utils.listUrl.
 * The exit button finishes this screen. Both lists must keep the same length and order for a tap
 * to open the matching link.
 */
package com.melvinex.liveweather.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvinex.liveweather.R;
import com.melvinex.liveweather.Util.Utils;

/**
 * Shown on leaving the app: the other apps (a tap opens the app's link) and a button to leave.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        ListView apps = (ListView) findViewById(R.id.list);
        apps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Utils.listName));
        apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of listUrl throws IndexOutOfBoundsException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.listUrl.get(position))));
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen; what shows next depends on what lies below it in the
                // back stack.
                finish();
            }
        });
    }
}
