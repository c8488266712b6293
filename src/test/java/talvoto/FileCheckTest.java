/*
 * Checks that Mysolat.fileCheck sets each Area's downloaded month from what is on disk. SGR01,
 * with this month's file written, keeps the current month, while JHR02, which has no file, is
 * reset to 0.
 */
package talvoto;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.TestData;
import com.renvovia.uprayer.extras.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCheckTest {

    @Test
    public void keepsAreasWithThisMonthOnDiskResetsTheOthersAndAddsNoRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestData.installZones(app);
        int month = TestData.thisMonth();
        TestData.defaultZone(app, "SGR01");
        TestData.defaultZone(app, "JHR02");
        TestData.writeMonth(app, "SGR01", month, TestData.timesWithNext(0));
        SORMA sorma = SORMA.getInstance(app, DataProvider.class);
        // The row count taken before the check and compared after it shows that fileCheck updates
        // rows without adding any.
        int rows = sorma.select(Area.class, null, null).size();

        new Mysolat(app).fileCheck();

        assertEquals(month, TestData.zone(app, "SGR01").getDownloaded());
        assertEquals(0, TestData.zone(app, "JHR02").getDownloaded());
        assertEquals(rows, sorma.select(Area.class, null, null).size());
        // JHR02 must still be a single row.
        assertEquals(1, sorma.select(Area.class, "code = ?", new String[]{"JHR02"}).size());
    }
}
