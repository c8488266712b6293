package com.renvovia.uprayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.fragment.SubFragmentCompass;
import com.renvovia.uprayer.services.ServiceDownload;

import talvoto.AdapterMainPager;
import talvoto.Area;
import talvoto.Waktu;

import java.util.Calendar;

/**
 * The main screen: today, tomorrow and the month of the default zone, once its data for this month
 * is on disk.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The item ids only need to differ from each other within this menu.
     */
    private static final int MENU_ZONE = 1;
    private static final int MENU_COMPASS = 2;
    private static final int MENU_SETTINGS = 3;

    String defaultId;
    Area zone;
    ViewPager pager;
    AdapterMainPager adapter;

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);
        // Falls back to "-1" when no default zone has been stored.
        defaultId = getSharedPreferences("MainPrefs", MODE_PRIVATE).getString("defaultId", "-1");

        // The compass sets its own title; popping it off the back stack brings this screen's back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setTitle(getTitle());
                }
            }
        });

        // Forced while this month's data is missing; otherwise the service's own rules apply.
        Intent download = new Intent(this, ServiceDownload.class);
        // show() runs first: its result sets isForced, and when it fails the pages stay hidden.
        download.putExtra("isForced", !show());
        startService(download);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts reach show() only while this screen is in
        // front.
        registerReceiver(dataReceiver, new IntentFilter("com.talvoto.mysolat.UPDATE_DATA"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(dataReceiver);
        super.onPause();
    }

    /**
     * Shows the pages when this month's data is there, and keeps the compass's qibla and zone name.
     * A file left from an earlier year, with no current download recorded, does not count.
     *
     * @return whether this month's data is there
     */
    boolean show() {
        // get(0) expects at least one Area whose id is defaultId.
        zone = SORMA.getInstance(this, DataProvider.class)
                .select(Area.class, "id = ?", new String[]{defaultId}).get(0);
        // Calendar.MONTH counts from 0, hence the + 1. In March the current month is 3: downloaded
        // = 2 skips loadData and shows nothing, while 3 or more reads the file.
        Waktu waktu = zone.getDownloaded() < Calendar.getInstance().get(Calendar.MONTH) + 1 ? null : zone.loadData(this);
        // A null from either branch returns false without touching the views.
        if (waktu == null) {
            return false;
        }
        // apply() writes to disk in the background; the in-memory values change at once.
        getSharedPreferences("MainPrefs", MODE_PRIVATE).edit()
                .putFloat("lastQibla", waktu.qiblat.floatValue())
                .putString("lastZone", zone.getName()).apply();
        findViewById(R.id.noData).setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        // The adapter is built on the first success only; later broadcasts just refresh its pages.
        if (adapter == null) {
            adapter = new AdapterMainPager(getSupportFragmentManager(), defaultId, this, zone);
            pager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ZONE, Menu.NONE, "Zon");
        menu.add(Menu.NONE, MENU_COMPASS, Menu.NONE, "Kompas Qiblat");
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Tetapan");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ZONE:
                startActivity(new Intent(this, ZoneListActivity.class));
                return true;
            case MENU_COMPASS:
                // Added on top of R.id.content and put on the back stack, so Back removes it and
                // the back-stack listener restores the title.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, new SubFragmentCompass())
                        .addToBackStack(null)
                        .commit();
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
