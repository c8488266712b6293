/*
 * Drives ServiceDownload through the Robolectric service controller. It checks the month files
 * written under files/mysolat, named code_month, and the downloaded month recorded on each Area
 * row of the zone. setUp gives every test a default SGR01 zone marked as never downloaded (0). A
 * forced run works in the background, so runForced polls until the UPDATE_DATA broadcast appears.
 * The unforced test checks instead that a recent download stamp stops all work.
 */
package com.renvovia.uprayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.TestData;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.extras.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvoto.Area;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 3 against the data-server stand-in (stubs/server/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownloadTest {
    private static final String CODE = "SGR01";
    private static final String UPDATE_DATA = "com.talvoto.mysolat.UPDATE_DATA";
    private Application app;
    private int month;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestData.installZones(app);
        Area zone = TestData.defaultZone(app, CODE);
        zone.setDownloaded(0);
        zone.save();
        month = TestData.thisMonth();
    }

    @Test
    public void forcedRunDownloadsThisAndNextMonthForEveryRowOfTheZone() throws Exception {
        // A second row that shares the code SGR01, so the test checks that every row with that
        // code gets the new month, not only the default one.
        Area twin = new Area();
        twin.setName("Zon kembar");
        twin.setNegeri("Selangor");
        twin.setCode(CODE);
        twin.save();

        runForced();
        assertTrue(monthFile(month).isFile());
        // Downloads reach next month but stop at December: month 5 gives 6, while month 12 stays
        // 12 and no _13 file is expected.
        int last = month == 12 ? 12 : month + 1;
        assertEquals(month != 12, monthFile(month + 1).isFile());
        List<Area> rows = SORMA.getInstance(app, DataProvider.class)
                .select(Area.class, "code = ?", new String[]{CODE});
        assertEquals(2, rows.size());
        for (Area row : rows) {
            assertEquals(row.getName(), last, row.getDownloaded());
        }
    }

    @Test
    public void aMonthRecordedLastYearIsDownloadedAgain() throws Exception {
        Area zone = TestData.zone(app, CODE);
        // Downloads reach next month at most, so a later month was recorded last year.
        zone.setDownloaded(month + 2);
        zone.save();
        // With month 4 recorded as 6, the run must download month 4 again and leave 5 recorded.
        runForced();
        assertTrue(monthFile(month).isFile());
        assertEquals(month == 12 ? 12 : month + 1, TestData.zone(app, CODE).getDownloaded());
    }

    @Test
    public void answerWithTheWrongNumberOfDaysIsDeleted() {
        // The code goes into the URL as it is: "#" cuts "&month=1" off, so the server answers
        // for February while the check counts January's days.
        File file = new File(app.getFilesDir(), "mysolat/" + CODE + "_1");
        // Expects downloadData to return 2 for this mismatch and to leave no file behind.
        assertEquals(2, new Utilities().downloadData(CODE + "&month=2#", 1, file.getAbsolutePath()));
        assertFalse(file.exists());
    }

    @Test
    public void unforcedRunWithinTwelveHoursDownloadsNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoDownload", true).commit();
        app.getSharedPreferences("TIMESTAMPS", Context.MODE_PRIVATE).edit()
                .putLong("LAST_AUTO_DOWNLOAD", System.currentTimeMillis() - 11 * 3600 * 1000L).commit();

        start(new Intent(app, ServiceDownload.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(broadcastSent());
        assertFalse(monthFile(month).exists());
        assertEquals(0, TestData.zone(app, CODE).getDownloaded());
    }

    private void runForced() throws InterruptedException {
        start(new Intent(app, ServiceDownload.class).putExtra("isForced", true));
        // Deadline of 30 s. Each pass idles the main looper so posted work and broadcasts are
        // delivered, then sleeps 50 ms, which gives roughly 600 passes.
        long end = System.currentTimeMillis() + 30000;
        while (!broadcastSent() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails with a message if the deadline passed without the broadcast.
        assertTrue("no " + UPDATE_DATA + " broadcast", broadcastSent());
    }

    private void start(Intent intent) {
        Robolectric.buildService(ServiceDownload.class, intent).create().startCommand(0, 1);
    }

    private boolean broadcastSent() {
        // Iterates over a copy of the recorded broadcasts, so the loop is not disturbed if more
        // are recorded meanwhile.
        for (Intent sent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (UPDATE_DATA.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private File monthFile(int m) {
        return new File(app.getFilesDir(), "mysolat/" + CODE + "_" + m);
    }
}
