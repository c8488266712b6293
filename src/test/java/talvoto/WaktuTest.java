/*
 * Tests a Waktu.Hari built from seven time strings in order from imsak to isyak. getNext picks the
 * first time still ahead on the given day, and getTime turns each index into today's date at the
 * stored hour and minute.
 */
package talvoto;

import static org.junit.Assert.assertEquals;

import com.renvovia.uprayer.TestData;

import org.junit.Test;

import java.util.Calendar;

public class WaktuTest {

    private static Waktu.Hari day(String... times) {
        // Hari is an inner class, so creating one requires a Waktu instance.
        Waktu.Hari hari = new Waktu().new Hari();
        hari.imsak = times[0];
        hari.subuh = times[1];
        hari.syuruk = times[2];
        hari.zohor = times[3];
        hari.asar = times[4];
        hari.maghrib = times[5];
        hari.isyak = times[6];
        return hari;
    }

    @Test
    public void getNextGivesTheFirstTimeAheadOrMinusOne() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int next = 0; next <= 7; next++) {
            assertEquals(next == 7 ? -1 : next, day(TestData.timesWithNext(next)).getNext(today));
        }
        // today % 28 + 1 never equals today (day 28 gives 1, day 29 gives 2, day 5 gives 6), so a
        // different day yields -1.
        assertEquals(-1, day(TestData.timesWithNext(0)).getNext(today % 28 + 1));
    }

    @Test
    public void getTimeGivesTodayAtTheStoredTimeOfEachIndex() {
        Waktu.Hari hari = day("05:40", "05:50", "07:05", "13:15", "16:35", "19:20", "20:30");
        int[][] expected = {{5, 40}, {5, 50}, {7, 5}, {13, 15}, {16, 35}, {19, 20}, {20, 30}};
        Calendar now = Calendar.getInstance();
        for (int i = Waktu.IMSAK; i <= Waktu.ISYAK; i++) {
            Calendar at = hari.getTime(i);
            assertEquals(now.get(Calendar.YEAR), at.get(Calendar.YEAR));
            assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(expected[i][0], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(expected[i][1], at.get(Calendar.MINUTE));
        }
    }
}
