/*
 * Lets the user pick the default zone and manage favourites: each spinner selection runs draw(),
 * which reloads areas from the DataProvider database and builds a new list adapter on it. The
 * click handlers index areas by list position, so they rely on draw() having run for the entry
 * shown. A tap makes the zone the favourite default, forces a download and returns to
 * MainActivity; a long tap flips the favourite flag of any zone but the default.
 */
package com.renvovia.uprayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.services.ServiceDownload;

import talvoto.Area;
import talvoto.State;
import talvoto.ZoneAdapter;

import java.util.List;

/**
 * Lists the zones of the chosen state, or all favourites; a tap makes a zone the default, a long
 * tap toggles any other zone as a favourite.
 */
public class ZoneListActivity extends AppCompatActivity {
    Spinner stateSpinner;
    ListView zoneList;
    List<Area> areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_list);
        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        zoneList = (ListView) findViewById(R.id.zoneList);
        stateSpinner.setAdapter(new ArrayAdapter<State.StateItem>(this, R.layout.module_dropdown, State.ITEMS));
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                draw();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = areas.get(position);
                getSharedPreferences("MainPrefs", MODE_PRIVATE).edit()
                        .putString("defaultId", area.getId().toString()).commit();
                // The new default is always made a favourite, the rule the long-tap handler keeps.
                area.setFav(true);
                area.save();
                Intent download = new Intent(ZoneListActivity.this, ServiceDownload.class);
                // Forced because the newly chosen zone may have no data on disk for this month.
                download.putExtra("isForced", true);
                startService(download);
                Intent intent = new Intent(ZoneListActivity.this, MainActivity.class);
                // Clears the activities above an existing MainActivity in this task, and finish()
                // drops this screen, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        zoneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = areas.get(position);
                // The default zone stays a favourite: the widgets and the download rely on it.
                if (!area.getId().toString().equals(getSharedPreferences("MainPrefs", MODE_PRIVATE)
                        .getString("defaultId", null))) {
                    area.setFav(!area.isFav());
                    area.save();
                }
                // Redrawn so the change shows; under All Favourite an unfavourited zone drops out.
                draw();
                // Returning true consumes the long tap, so the plain click handler does not also
                // run.
                return true;
            }
        });
    }

    /**
     * Loads the zones of the selected spinner entry: "All Favourite" (id 1) lists fav = 1, a state
     * lists the zones whose negeri is its name.
     */
    void draw() {
        State.StateItem state = (State.StateItem) stateSpinner.getSelectedItem();
        SORMA sorma = SORMA.getInstance(this, DataProvider.class);
        // "1" is the All Favourite entry; the values are bound as "?" parameters, not put into the
        // SQL text.
        if (state.id.equals("1")) {
            areas = sorma.select(Area.class, "fav = ?", new String[]{"1"});
        } else {
            areas = sorma.select(Area.class, "negeri = ?", new String[]{state.content});
        }
        zoneList.setAdapter(new ZoneAdapter(this, R.layout.zonemanage_detail_single, areas, zoneList));
    }
}
