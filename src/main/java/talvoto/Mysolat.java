/*
 * Runs start-up housekeeping over the default preferences, the MainPrefs and TIMESTAMPS preference
 * files and the DataProvider database. versioncheck compares the version saved on the last run
 * with the current one. With none saved, or one of 90 or lower, preferences and database are wiped
 * and the database is copied again from assets, while 91 to 149 carry an authed flag over to
 * adsOff. fileCheck then lowers each area's downloaded month to what the files on disk hold.
 */
package talvoto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public class Mysolat extends Application {
    public static String versionName;
    public static int versionCode;
    public PackageInfo appInfo;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    public int VERSION = 105;
    public boolean isNew = false;
    private Context context;
    private Boolean blankUser = true;

    public Mysolat(Context context) {
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        prefEditor = pref.edit();
    }

    public void versioncheck(PackageInfo appInfo, Context context) {
        Log.i("VERSIONCHECK", "1");
        // versionCode is static and shared by all instances; VERSION is used when no package info
        // is given.
        if (appInfo != null) {
            versionCode = appInfo.versionCode;
        } else {
            versionCode = VERSION;
        }
        Log.i("VERSIONCHECK", "2");

        final int versionOld = pref.getInt("version", 0);
        Log.i("VERSIONCHECK", "2-" + versionOld);
        if (versionOld == 0) {
            Log.d("versionCheck", "New user");
            // nuke runs before install so the old database file is deleted before the bundled copy
            // is written in its place.
            nuke();
            install();
            isNew = true;
        } else if (versionOld <= 90) {
            Log.d("versionCheck", "Upgrading from 3.8.3");
            nuke();
            install();
            isNew = true;
        } else if (versionOld > 90 && versionOld <= 149) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "MainPrefs", Context.MODE_PRIVATE);
            SharedPreferences mainpref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor maineditor = mainpref.edit();

            // The flag is read from MainPrefs but adsOff goes into the default preferences, which
            // nuke never clears.
            if (prefs.getBoolean("authed", false)) {
                maineditor.putBoolean("adsOff", true);
                maineditor.apply();
            }
        }
        Log.i("VERSIONCHECK", "3");

        // nuke has already cleared TIMESTAMPS, so the install time written here survives it.
        if (isNew) {
            SharedPreferences timerPref = context.getSharedPreferences(
                    "TIMESTAMPS", Context.MODE_PRIVATE);
            SharedPreferences.Editor timerPrefEditor = timerPref.edit();
            timerPrefEditor.putLong("INSTALL_TIME",
                    System.currentTimeMillis());
            timerPrefEditor.apply();
        }

        // Saving the current version makes the wipe branches fire only once; a stored version
        // above 149 matches no branch.
        prefEditor.putInt("version", versionCode);
        // The random device value is made once and then kept, since nuke leaves the default
        // preferences alone.
        if (pref.getString("device", null) == null) {
            prefEditor.putString("device", Math.random() + "");
        }
        prefEditor.apply();
        Log.i("VERSIONCHECK", "4");

    }

    public void fileCheck() {
        Log.i("fileCheck", "start");
        final SORMA sorma = SORMA.getInstance(context,
                DataProvider.class);
        final Calendar rightNow = Calendar.getInstance();
        int thisMonth = rightNow.get(Calendar.MONTH) + 1;
        // Picks areas whose stored month is at least the current 1-based month; values from a past
        // year match too, and getDownloaded reduces them to 0.
        List<Area> downloadedAreas = sorma.select(Area.class,
                "downloaded >= ?", new String[]{Integer.toString(rightNow.get(Calendar.MONTH) + 1)});
        for (int i1 = 0; i1 < downloadedAreas.size(); i1++) {
            Area thisArea = downloadedAreas.get(i1);
            int maxMonth = thisArea.getDownloaded();

            // Next month is recorded: if its file is gone, fall back to the current month, but
            // only while external storage reports mounted.
            if (maxMonth > thisMonth) {
                Log.i("Cheking", context.getFilesDir().getAbsolutePath()
                        + File.separator + "mysolat" + File.separator + thisArea.getCode()
                        + "_" + maxMonth);
                File check = new File(context.getFilesDir().getAbsolutePath()
                        + File.separator + "mysolat" + File.separator + thisArea.getCode()
                        + "_" + maxMonth);
                if (!check.exists()) {
                    Log.w("CHECK1", downloadedAreas.get(i1).getName()
                            + "Tiada data");
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        thisArea.setDownloaded(thisMonth);
                        thisArea.save();
                    }
                }
            }
            Log.i("Cheking", context.getFilesDir().getAbsolutePath() + File.separator + "mysolat" + File.separator + thisArea.getCode() + "_"
                    + thisMonth);
            File check = new File(context.getFilesDir().getAbsolutePath()
                    + File.separator + "mysolat" + File.separator + thisArea.getCode() + "_"
                    + thisMonth);
            // In March (thisMonth 3), a stored 12 reads as 0 and is reset to 0. A stored 4 with
            // X_4 missing was lowered to 3 above (storage mounted), then stays 3 if X_3 exists or
            // becomes 0 if not.
            if (maxMonth < thisMonth || !check.isFile()) {
                Log.w("CHECK2", downloadedAreas.get(i1).getName()
                        + "Tiada data");
                thisArea.setDownloaded(0);
                thisArea.save();
            }
        }
    }

    /**
     * Clears MainPrefs and TIMESTAMPS and deletes the DataProvider database; the default
     * preferences, which hold version and device, stay.
     */
    private void nuke() {
        SharedPreferences prefs = context.getSharedPreferences(
                "MainPrefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        SharedPreferences timerPref = context.getSharedPreferences(
                "TIMESTAMPS", Context.MODE_PRIVATE);
        timerPref.edit().clear().apply();

        context.deleteDatabase("DataProvider");
    }

    private void install() {

        //Open your local db as the input stream
        InputStream myInput;
        try {
            myInput = context.getAssets().open("DataProvider");

            // Path to the just created empty db
            String dbpath = context.getFilesDir().getParentFile().getPath() + "/" + "databases";
            String outFileName = dbpath + "/" + "DataProvider";

            //Open the empty db as the output stream
            File f = new File(dbpath);
            // The databases directory may not exist yet, and FileOutputStream fails when its
            // parent directory is missing.
            f.mkdirs();

            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            blankUser = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
