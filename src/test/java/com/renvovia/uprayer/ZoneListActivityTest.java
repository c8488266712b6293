/*
 * Tests the zone list screen. After the zones are installed, state index 2 lists JHR01 and then
 * JHR02. Each row shows the code and icons for the zone's favourite and download state. A long tap
 * toggles the favourite on a non-default zone. A tap makes the zone a favourite and the stored
 * default, starts a forced ServiceDownload and opens MainActivity; after that, a long tap leaves
 * the default a favourite. The second test stores a downloaded month that lies ahead of this month
 * and expects the row to still offer a download.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.uprayer.services.ServiceDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class ZoneListActivityTest {

    @Test
    public void aStateListsItsZonesATapMakesTheDefaultAndALongTapTogglesAnyOtherFavourite() {
        Application app = RuntimeEnvironment.getApplication();
        TestData.installZones(app);
        ZoneListActivity screen = Robolectric.buildActivity(ZoneListActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.stateSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.zoneList);
        View row = list.getChildAt(0);
        assertEquals("Kod: JHR01", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());
        // An empty star and a download icon show that a freshly installed zone is neither a
        // favourite nor downloaded.
        assertEquals(R.drawable.ic_star_border_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.imageStar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_file_download_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.imageDownload)).getDrawable()).getCreatedFromResId());

        // The long-click listener is called directly on row 1 (JHR02). Two calls turn its
        // favourite flag on and then off again.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertTrue(TestData.zone(app, "JHR02").isFav());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertFalse(TestData.zone(app, "JHR02").isFav());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Area chosen = TestData.zone(app, "JHR01");
        assertTrue(chosen.isFav());
        assertEquals(chosen.getId().toString(), app.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE)
                .getString("defaultId", null));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue("a long tap leaves the default zone a favourite", TestData.zone(app, "JHR01").isFav());
        // The fallback false makes a missing isForced extra fail, so the download must be asked
        // for as forced.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ServiceDownload.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("isForced", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMonthRecordedLastYearShowsTheDownloadIcon() {
        Application app = RuntimeEnvironment.getApplication();
        TestData.installZones(app);
        Area zone = TestData.zone(app, "JHR01");
        // Downloads reach next month at most, so a later month was recorded last year.
        zone.setDownloaded(TestData.thisMonth() + 2);
        // Example: in March this stores 5. Since data reaches April at most, May must be from last
        // year, and the row still shows the download icon.
        zone.save();
        ZoneListActivity screen = Robolectric.buildActivity(ZoneListActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.stateSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) screen.findViewById(R.id.zoneList)).getChildAt(0);
        assertEquals(R.drawable.ic_file_download_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.imageDownload)).getDrawable()).getCreatedFromResId());
    }
}
