package com.renvovia.uprayer;

import android.content.Context;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;

import talvoto.Area;
import talvoto.Mysolat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Shared test set-up: the bundled zones, a default zone and month files as the server writes them. */
public final class TestData {
    public static final String[] NAMES = {"Imsak", "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak"};

    private TestData() {
    }

    /** Installs the bundled database as a first run does. */
    public static void installZones(Context context) {
        new Mysolat(context).versioncheck(null, context);
    }

    /** Makes the zone with this code the default favourite, with data up to this month. */
    public static Area defaultZone(Context context, String code) {
        Area zone = zone(context, code);
        zone.setFav(true);
        // Marks data as downloaded up to the current month, 1 to 12.
        zone.setDownloaded(thisMonth());
        zone.save();
        // The id is stored as a string, the form that readers of defaultId compare against.
        context.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE).edit()
                .putString("defaultId", zone.getId().toString()).commit();
        return zone;
    }

    public static Area zone(Context context, String code) {
        // get(0) throws when no area has this code, so installZones must run first.
        return SORMA.getInstance(context, DataProvider.class)
                .select(Area.class, "code = ?", new String[]{code}).get(0);
    }

    public static int thisMonth() {
        // Calendar.MONTH counts from 0, so January gives 1, matching month file names such as
        // SGR01_3.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Writes files/mysolat/code_month with every day at the given seven times ("HH:mm"), Imsak to
     * Isyak, and the days + 1 entries the server sends.
     */
    public static void writeMonth(Context context, String code, int month, String... times) throws IOException {
        // Days in that month of the current year, for example 29 for month 2 in a leap year.
        int days = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), month - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder json = new StringBuilder("{\"loc\":\"Tempat " + code + "\",\"month\":\"Bulan" + month
                + "\",\"qiblat\":292.5,\"data\":[");
        // d runs from 0 through days inclusive, so a 31-day month gets 32 entries.
        for (int d = 0; d <= days; d++) {
            json.append(d == 0 ? "{" : ",{").append("\"hari\":\"Hari").append(d).append('"');
            for (int i = 0; i < 7; i++) {
                // Keys are the lowercased names, such as "subuh".
                json.append(",\"").append(NAMES[i].toLowerCase()).append("\":\"").append(times[i]).append('"');
            }
            json.append('}');
        }
        File file = new File(context.getFilesDir(), "mysolat/" + code + "_" + month);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(json.append("]}").toString());
        writer.close();
    }

    /** Seven times with the first `next` ones already past today and the rest still ahead. */
    public static String[] timesWithNext(int next) {
        String[] times = new String[7];
        for (int i = 0; i < 7; i++) {
            // With next = 3 the times are 00:00, 00:01, 00:02, then 23:53 to 23:56, so Zohor at
            // 23:53 comes next. Callers assume the clock lies between 00:06 and 23:50.
            times[i] = i < next ? "00:0" + i : "23:5" + i;
        }
        return times;
    }
}
