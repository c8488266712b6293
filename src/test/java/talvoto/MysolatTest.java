/*
 * Exercises Mysolat.versioncheck against the stored "version" preference. Stored versions 0 and 90
 * count as a new install: MainPrefs is cleared, only a fresh INSTALL_TIME stamp is kept, and the
 * bundled DataProvider database is copied over the existing file. Version 100 is treated as an
 * upgrade that keeps the data. Both paths end with version 105 stored.
 */
package talvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MysolatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    private final SharedPreferences main = app.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
    private final SharedPreferences stamps = app.getSharedPreferences("TIMESTAMPS", Context.MODE_PRIVATE);

    @Test
    public void newInstallAndVersionUpTo90WipeAndInstallTheBundledDatabase() throws Exception {
        File db = app.getDatabasePath("DataProvider");
        long bundled = assetLength();
        for (int stored : new int[]{0, 90}) {
            pref.edit().putInt("version", stored).commit();
            main.edit().putString("defaultId", "3").commit();
            stamps.edit().putBoolean("INTRO_VIEWED", true).commit();
            db.getParentFile().mkdirs();
            // A three-byte file sits where the database goes; matching the asset's length
            // afterwards shows it was replaced.
            FileOutputStream junk = new FileOutputStream(db);
            junk.write(new byte[]{1, 2, 3});
            junk.close();
            long start = System.currentTimeMillis();

            Mysolat mysolat = new Mysolat(app);
            // The first argument is passed as null; the context comes second.
            mysolat.versioncheck(null, app);

            assertTrue(mysolat.isNew);
            assertTrue(main.getAll().isEmpty());
            // INTRO_VIEWED was set before the call, so a size of 1 means it was removed and only
            // INSTALL_TIME remains.
            assertEquals(1, stamps.getAll().size());
            long installed = stamps.getLong("INSTALL_TIME", 0);
            // INSTALL_TIME must fall between the loop's start and now.
            assertTrue(installed >= start && installed <= System.currentTimeMillis());
            assertEquals(bundled, db.length());
            assertEquals(105, pref.getInt("version", 0));
        }
    }

    @Test
    public void upgradeFrom91To149KeepsDataTurnsAdsOffForAuthedUsersAndKeepsTheDevice() {
        pref.edit().putInt("version", 100).putString("device", "dev-1").commit();
        main.edit().putBoolean("authed", true).putString("defaultId", "3").commit();

        Mysolat mysolat = new Mysolat(app);
        mysolat.versioncheck(null, app);

        assertFalse(mysolat.isNew);
        // With authed set in MainPrefs, the upgrade turns adsOff on.
        assertTrue(pref.getBoolean("adsOff", false));
        assertEquals("3", main.getString("defaultId", null));
        assertFalse(stamps.contains("INSTALL_TIME"));
        assertEquals(105, pref.getInt("version", 0));
        assertEquals("dev-1", pref.getString("device", null));
    }

    /**
     * Counts the bundled asset's bytes by reading one at a time until read returns -1.
     */
    private long assetLength() throws Exception {
        InputStream in = app.getAssets().open("DataProvider");
        long n = 0;
        while (in.read() != -1) {
            n++;
        }
        in.close();
        return n;
    }
}
