/*
 * Configuration screen for the small home-screen widget: the user chooses one of four themes and
 * either the default area or a favorite area. The choice is saved in the "widgetthemes"
 * preferences under keys ending in the widget id, and WidgetSmallUpdater is then started for every
 * WidgetSmallProvider widget. onCreate needs a default area id in "MainPrefs", and otherwise shows
 * an error layout that can only cancel. draw queries the areas with fav = 1 through SORMA and
 * builds parallel arrays from zone spinner positions to favAreas indexes, which the save handler
 * reads.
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
import com.renvovia.uprayer.widgets.WidgetSmallProvider;
import com.renvovia.uprayer.widgets.WidgetSmallUpdater;

import talvoto.Area;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityWidgetSmall extends AppCompatActivity {
    SharedPreferences prefx;
    Spinner spinner;
    Spinner spinnerZone;
    RemoteViews views;
    SharedPreferences.Editor editor;
    private int WidgetId = 0;
    String[] title = {"Default", "Transparent White", "Transparent Black","Cards"};
    String[] subs = {"Official design", "White text without background", "Black text without background","Black text on clean white card"};
    int[] arr_images = {R.drawable.small_default,
            R.drawable.small_transparent_white,
            R.drawable.small_transparent_black,
            R.drawable.small_cardt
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
        // The default id is kept as a string, and "-1" when absent means none was chosen, which
        // selects the error layout.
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
    private void draw(){
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // With no extras WidgetId keeps 0, and every preference key written on save then ends in
        // 0.
        if (extras != null) {
            WidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        spinner = (Spinner) findViewById(R.id.spinner);
        // Theme positions 0 to 3 index title, subs and arr_images, and the selected position is
        // saved as the theme number.
        spinner.setAdapter(new MyAdapter(this, R.layout.widget_activity_row, title));
        String prefname = "widgetthemes";
        SharedPreferences prefs = getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // The editor is held in a field because the save handler writes through it after draw
        // returns.
        editor = prefs.edit();

        // defaultId is read again from the same preference that onCreate already parsed.
        defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));
        sorma = SORMA.getInstance(this, DataProvider.class);
        // Only areas with fav equal to 1 are loaded, so the default area is named in the list only
        // when it is also a favorite.
        favAreas = sorma.select(Area.class, "fav = ?", new String[] { "1" });
        if(favAreas.size() > 0){
            favArray = new String[favAreas.size() + 1];
            favArrayId = new int[favAreas.size() + 1];
            // Index 0 is kept for the default area, and the others start at 1. Example: ids 5, 7
            // and 9 with default 7 yield favArrayId [1, 0, 2] and "Default - " on the entry for 7.
            // A default that is no favorite leaves index 0 "Default" and one more index in use.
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
            // Cutting to favIndex drops the last slot, which stays empty when the default was one
            // of the favorites. For example, four favorites including the default leave favIndex 4
            // in arrays of length 5.
            favArray = Arrays.copyOf(favArray, favIndex);
            favArrayId = Arrays.copyOf(favArrayId, favIndex);
        }
        else{
            // favArrayId is not built here, which works because "Default" at position 0 is the
            // only entry and saving position 0 never reads it.
            favArray = new String[1];
            favArray[0] = "Default";
        }

        spinnerZone = (Spinner) findViewById(R.id.spinnerZone);
        spinnerZone.setAdapter(new ArrayAdapter<String>(this, R.layout.module_dropdown, favArray));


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
                // Position 0 records that the widget follows the default area, and any zoneId
                // saved earlier for this widget is left unchanged.
                if(spinnerZone.getSelectedItemPosition() == 0 ){
                    editor.putBoolean("zoneDefault" + WidgetId, true);
                }
                else {
                    // favArrayId turns the spinner position into a favAreas index. Example: with
                    // favArrayId [1, 0, 2], position 1 picks favAreas.get(0), and that area's id
                    // is saved as a string.
                    dbId = "" + favAreas.get(favArrayId[spinnerZone.getSelectedItemPosition()]).getId();
                    editor.putBoolean("zoneDefault" + WidgetId, false);
                    editor.putString("zoneId" + WidgetId, dbId);
                }

                editor.putInt("theme" + WidgetId, spinner.getSelectedItemPosition());
                // commit returns only after writing, so the new settings are stored before the
                // updater service starts.
                editor.commit();


                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
                ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetSmallProvider.class);
                // All ids of the small provider are collected, so every small widget is refreshed,
                // not just the one being configured.
                int[] allWidgetIds
                        = appWidgetManager.getAppWidgetIds(thisWidget);

                Intent intent = new Intent(getApplicationContext(), WidgetSmallUpdater.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                startService(intent);
                // RESULT_OK carrying the widget id tells the host that setup succeeded, while the
                // cancel buttons send RESULT_CANCELED.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

    }
    /**
     * Renders theme rows from title, subs and arr_images at one shared position, so those three
     * arrays must stay the same length of 4.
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
            // A fresh row is inflated on each call and used for both the spinner's selected view
            // and its drop-down entries.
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
