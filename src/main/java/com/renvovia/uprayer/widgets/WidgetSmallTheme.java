/*
 * Builds the RemoteViews for one small widget: the next prayer's name and time in the device's
 * time format, with the zone name on the second line. getViews must run first, because it stores
 * the context, zone and default flag and loads the timetable into waktu, which the styling methods
 * read. It then picks a layout by theme number and passes it to one of three styling methods.
 * These share the same text logic and differ only in text colour and icon. A null zone gets an
 * error message instead.
 */
package com.renvovia.uprayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.widget.RemoteViews;

import com.renvovia.uprayer.R;

import talvoto.Area;
import talvoto.Waktu;

import java.text.DateFormat;
import java.util.Calendar;

public class WidgetSmallTheme {

    /**
     * This stays null when no data could be loaded, and the styling methods then show "No Data".
     */
    Waktu waktu = null;
    Context context;
    Area zone;
    /**
     * Captured when the object is created, so day and month come from that moment; each caller
     * builds a new instance per widget update.
     */
    Calendar rightNow = Calendar.getInstance();
    Boolean isDefault;

    /**
     * The theme selects the layout: 0 is default, 1 is blank with white text, 2 is blank with dark
     * text and 3 is card with dark text. Any other value leaves reVi null, and null is returned.
     * isDefault only decides whether a star follows the zone name.
     */
    public RemoteViews getViews(int theme, Context context, Area zone, Boolean isDefault) {
        RemoteViews reVi = null;
        this.context = context;
        this.zone = zone;
        this.isDefault = isDefault;
        // Data is loaded only while external storage is mounted; otherwise waktu stays null and
        // the view shows "No Data". A null zone gets the error layout either way.
        if (zone == null || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (zone == null) {
                theme = -1;
            } else if (zone.getDownloaded() >= rightNow.get(Calendar.MONTH) + 1) {
                waktu = zone.loadData(context);
            }
        }
        switch (theme) {
            // This case is reached for a null zone, which matters because the styling methods call
            // zone.getName() and must never see a null zone.
            case -1:
                reVi = new RemoteViews(context.getPackageName(), R.layout.widget_small_default);
                reVi = error(reVi);
                break;
            case 0:
                reVi = new RemoteViews(context.getPackageName(), R.layout.widget_small_default);
                reVi = defaultColor(reVi);
                break;
            case 1:
                reVi = new RemoteViews(context.getPackageName(), R.layout.widget_small_blank);
                reVi = whiteTextColor(reVi);
                break;
            case 2:
                reVi = new RemoteViews(context.getPackageName(), R.layout.widget_small_blank);
                reVi = darkTextColor(reVi);
                break;
            case 3: // Card
                reVi = new RemoteViews(context.getPackageName(), R.layout.widget_small_card);
                reVi = darkTextColor(reVi);
                break;
        }
        return reVi;
    }

    /**
     * Writes fixed text into both lines and uses no loaded data, so it works with a null zone.
     */
    public RemoteViews error(RemoteViews reVi) {
        reVi.setTextViewText(R.id.text1, "ERROR- Old database");
        reVi.setTextViewText(R.id.text2, "Reinstall MySolat");
        return reVi;
    }

    public RemoteViews defaultColor(RemoteViews reVi) {
        // The time format follows the user's 12 or 24 hour setting.
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        if (waktu != null) {
            // data is looked up by the day of the month (1 to 31), so this gets today's entry.
            Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
            String text;
            // getNext returns the constant of the upcoming prayer, and each case shows that
            // prayer's name and time; for example, Waktu.ASAR gives "Asar " plus the formatted
            // time.
            switch (today.getNext(rightNow.get(Calendar.DAY_OF_MONTH))) {
                case Waktu.IMSAK:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
                    break;
                case Waktu.SUBUH:
                    text = "Subuh " + tf.format(today.getTime(Waktu.SUBUH).getTime());
                    break;
                case Waktu.SYURUK:
                    text = "Syuruk " + tf.format(today.getTime(Waktu.SYURUK).getTime());
                    break;
                case Waktu.ZOHOR:
                    text = "Zohor " + tf.format(today.getTime(Waktu.ZOHOR).getTime());
                    break;
                case Waktu.ASAR:
                    text = "Asar " + tf.format(today.getTime(Waktu.ASAR).getTime());
                    break;
                case Waktu.MAGHRIB:
                    text = "Maghrib " + tf.format(today.getTime(Waktu.MAGHRIB).getTime());
                    break;
                case Waktu.ISYAK:
                    text = "Isyak " + tf.format(today.getTime(Waktu.ISYAK).getTime());
                    break;
                // Any other value falls back to Imsak.
                default:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
            }
            reVi.setTextViewText(R.id.text1, text);
            // A widget tied to the app's default zone shows the plain name, while one with its own
            // zone gets a trailing star.
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        } else {
            // Reached when storage was not mounted or the stored value was below the current
            // month. The zone name is still shown.
            reVi.setTextViewText(R.id.text1, "No Data");
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        }
        return reVi;
    }

    /**
     * Builds the same text as defaultColor, then sets both lines to black for the blank and card
     * layouts.
     */
    public RemoteViews darkTextColor(RemoteViews reVi) {
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        if (waktu != null) {
            Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
            String text;
            switch (today.getNext(rightNow.get(Calendar.DAY_OF_MONTH))) {
                case Waktu.IMSAK:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
                    break;
                case Waktu.SUBUH:
                    text = "Subuh " + tf.format(today.getTime(Waktu.SUBUH).getTime());
                    break;
                case Waktu.SYURUK:
                    text = "Syuruk " + tf.format(today.getTime(Waktu.SYURUK).getTime());
                    break;
                case Waktu.ZOHOR:
                    text = "Zohor " + tf.format(today.getTime(Waktu.ZOHOR).getTime());
                    break;
                case Waktu.ASAR:
                    text = "Asar " + tf.format(today.getTime(Waktu.ASAR).getTime());
                    break;
                case Waktu.MAGHRIB:
                    text = "Maghrib " + tf.format(today.getTime(Waktu.MAGHRIB).getTime());
                    break;
                case Waktu.ISYAK:
                    text = "Isyak " + tf.format(today.getTime(Waktu.ISYAK).getTime());
                    break;
                default:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
            }
            reVi.setTextViewText(R.id.text1, text);
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        } else {
            reVi.setTextViewText(R.id.text1, "No Data");
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        }
        // The colour is set after both branches, so "No Data" is black as well.
        reVi.setTextColor(R.id.text1, Color.parseColor("#000000"));
        reVi.setTextColor(R.id.text2, Color.parseColor("#000000"));
        return reVi;
    }

    /**
     * Builds the same text as defaultColor, then sets white text and swaps in the white icon.
     */
    public RemoteViews whiteTextColor(RemoteViews reVi) {
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        if (waktu != null) {
            Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
            String text;
            switch (today.getNext(rightNow.get(Calendar.DAY_OF_MONTH))) {
                case Waktu.IMSAK:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
                    break;
                case Waktu.SUBUH:
                    text = "Subuh " + tf.format(today.getTime(Waktu.SUBUH).getTime());
                    break;
                case Waktu.SYURUK:
                    text = "Syuruk " + tf.format(today.getTime(Waktu.SYURUK).getTime());
                    break;
                case Waktu.ZOHOR:
                    text = "Zohor " + tf.format(today.getTime(Waktu.ZOHOR).getTime());
                    break;
                case Waktu.ASAR:
                    text = "Asar " + tf.format(today.getTime(Waktu.ASAR).getTime());
                    break;
                case Waktu.MAGHRIB:
                    text = "Maghrib " + tf.format(today.getTime(Waktu.MAGHRIB).getTime());
                    break;
                case Waktu.ISYAK:
                    text = "Isyak " + tf.format(today.getTime(Waktu.ISYAK).getTime());
                    break;
                default:
                    text = "Imsak " + tf.format(today.getTime(Waktu.IMSAK).getTime());
            }
            reVi.setTextViewText(R.id.text1, text);
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        } else {
            reVi.setTextViewText(R.id.text1, "No Data");
            if (isDefault) {
                reVi.setTextViewText(R.id.text2, zone.getName());
            } else {
                reVi.setTextViewText(R.id.text2, zone.getName() + " ★");
            }
        }
        reVi.setTextColor(R.id.text1, Color.parseColor("#ffffff"));
        reVi.setTextColor(R.id.text2, Color.parseColor("#ffffff"));
        // Replaces the layout's icon so it matches the white text.
        reVi.setImageViewResource(R.id.imageView1, R.drawable.ic_window_white_raster);
        return reVi;
    }

}
