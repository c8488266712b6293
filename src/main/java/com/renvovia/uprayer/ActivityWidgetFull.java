/*
 * Configuration screen for a home-screen widget that lets the user pick one of four themes and
 * either the default area or one favorite area. It saves the choice in the "widgetthemes"
 * preferences under keys suffixed with the widget id, then asks WidgetFullUpdater to redraw every
 * WidgetFullProvider widget. onCreate reads the default area id from "MainPrefs", and without one
 * it shows an error layout whose only button cancels. draw loads the areas with fav = 1 through
 * SORMA and builds parallel arrays mapping zone spinner positions to favAreas indexes, which the
 * save handler depends on.
 */
package com.renvovia.uprayer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.widgets.WidgetFullProvider;
import com.renvovia.uprayer.widgets.WidgetFullUpdater;

import talvoto.Area;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityWidgetFull extends AppCompatActivity {
    SharedPreferences prefx;
    Spinner spinner;
    Spinner spinnerZone;
    RemoteViews views;
    SharedPreferences.Editor editor;
    private int WidgetId = 0;
    String[] title = {"Default", "Transparent White", "Transparent Black","Cards"};
    String[] subs = {"Official design", "White text without background", "Black text without background","Black text on clean white card"};
    int[] arr_images = {
            R.drawable.full_default,
            R.drawable.full_transparent_white,
            R.drawable.full_transparent_black,
            R.drawable.full_card
    };

    private Calendar rightNow = Calendar.getInstance();
    private SORMA sorma;
    private List<Area> favAreas;
    private String[] favArray;
    private int[] favArrayId;
    int defaultId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefx = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
        // The id is stored as a string, and "-1" when absent means no default area was chosen.
        defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));

        if(defaultId != -1){
            setContentView(R.layout.activity_widget_small);
            draw();
        } else {
            setContentView(R.layout.activity_widget_error);
            Button cancel = (Button) findViewById(R.id.cancelButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId);
                    setResult(RESULT_CANCELED, resultValue);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void draw(){
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Without extras WidgetId stays 0, and that 0 then becomes part of every preference key
        // written on save.
        if (extras != null) {
            WidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        spinner = (Spinner) findViewById(R.id.spinner);
        // The theme spinner's position, 0 to 3, indexes title, subs and arr_images and is later
        // saved as the theme number.
        spinner.setAdapter(new MyAdapter(this, R.layout.widget_activity_row, title));
        String prefname = "widgetthemes";
        SharedPreferences prefs = getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // The editor is kept in a field so the save handler can write through it later.
        editor = prefs.edit();

        //Zone Spinner
        sorma = SORMA.getInstance(this, DataProvider.class);
        // Only areas whose fav column equals 1 are listed, so the default area shows by name only
        // if it is also a favorite.
        favAreas = sorma.select(Area.class, "fav = ?", new String[] { "1" });
        if(favAreas.size() > 0){
            favArray = new String[favAreas.size() + 1];
            favArrayId = new int[favAreas.size() + 1];
            // Slot 0 is reserved for the default area, so the other favorites fill from 1.
            // Example: favorites with ids 5, 7 and 9 and a default of 7 give favArrayId [1, 0, 2].
            // A default that is no favorite leaves slot 0 "Default" and one more slot in use.
            favArray[0] = "Default";
            int favIndex = 1;
            for(int i=0; i < favAreas.size() ; i++) {
                if(favAreas.get(i).getId() == defaultId){
                    favArray[0] = "Default - " + favAreas.get(i).getName();
                    favArrayId[0] = i;
                }
                else {
                    favArray[favIndex] = favAreas.get(i).getName();
                    favArrayId[favIndex] = i;
                    favIndex++;
                }
            }
            // Trimming to favIndex removes the trailing slot left empty when the default is among
            // the favorites. For example, three favorites including the default give arrays of
            // length 4, cut to 3.
            favArray = Arrays.copyOf(favArray, favIndex);
            favArrayId = Arrays.copyOf(favArrayId, favIndex);
        }
        else{
            // With no favorites favArrayId is never built, which holds up because position 0 is
            // then the only choice and saving position 0 does not read the array.
            favArray = new String[1];
            favArray[0] = "Default";
        }

        spinnerZone = (Spinner) findViewById(R.id.spinnerZone);
        spinnerZone.setAdapter(new ArrayAdapter(this, R.layout.module_dropdown, favArray));

        Button cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId);
                setResult(RESULT_CANCELED, resultValue);
                finish();
            }
        });


        Button save = (Button) findViewById(R.id.saveButton);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dbId;
                // Position 0 makes the widget follow the default area, and a zoneId key from an
                // earlier save is left in place.
                if(spinnerZone.getSelectedItemPosition() == 0 ){
                    editor.putBoolean("zoneDefault" + WidgetId, true);
                }
                else {
                    // The spinner position goes through favArrayId to a favAreas index. Example:
                    // favArrayId [1, 0, 2] and position 2 pick favAreas.get(2), whose id is stored
                    // as a string.
                    dbId = "" + favAreas.get(favArrayId[spinnerZone.getSelectedItemPosition()]).getId();
                    editor.putBoolean("zoneDefault" + WidgetId, false);
                    editor.putString("zoneId" + WidgetId, dbId);
                }

                editor.putInt("theme" + WidgetId, spinner.getSelectedItemPosition());
                // commit writes synchronously, so the settings are stored before the updater
                // service is started below.
                editor.commit();

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
                ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetFullProvider.class);
                // Every id of this provider is gathered, so the updater is asked to refresh all
                // full widgets, not only the one being set up.
                int[] allWidgetIds
                        = appWidgetManager.getAppWidgetIds(thisWidget);

                Intent intent = new Intent(getApplicationContext(), WidgetFullUpdater.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                startService(intent);
                // RESULT_OK with the widget id tells the host that configuration finished, while
                // both cancel buttons return RESULT_CANCELED instead.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
    }


    /**
     * Draws each theme row with a title, subtitle and preview image, reading the three arrays at
     * the same position, so they must keep the same length of 4.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, String[]   objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)   {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call and serves both the closed spinner and its
            // drop-down list.
            View mySpinner = inflater.inflate(R.layout.widget_activity_row, parent,  false);
            TextView main_text = (TextView) mySpinner .findViewById(R.id.company);
            main_text.setText(title[position]);
            TextView sub_text = (TextView) mySpinner .findViewById(R.id.sub);
            sub_text.setText(subs[position]);
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(arr_images[position]);

            return mySpinner;
        }
    }
}
