/*
 * Models one month of prayer times parsed with Gson: a location, a month, one Hari per day and a
 * qiblat value. The seven constants index the daily times in order of the day, from imsak to
 * isyak. Hari.getTime turns a stored hour-and-minute string into a Calendar on today's date, and
 * getNext uses it to find which time comes next.
 */
package talvoto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Waktu {
    public String loc, month;
    public List<Hari> data;
    public Double qiblat;

    public final static int IMSAK = 0;
    public final static int SUBUH = 1;
    public final static int SYURUK = 2;
    public final static int ZOHOR = 3;
    public final static int ASAR = 4;
    public final static int MAGHRIB = 5;
    public final static int ISYAK = 6;

    public class Hari {
        @SerializedName("hari")
        public String name;
        public String subuh, zohor, asar, maghrib, isyak, imsak, syuruk;
        private ArrayList<Integer> times;

        /**
         * time must be one of the seven constants; any other value leaves timeString null and the
         * split below throws. The date is always today's, not the day this entry is for, and
         * seconds are zero.
         */
        public Calendar getTime(int time) {
            Calendar rightNow = Calendar.getInstance();
            String timeString = null;

            switch (time) {
                case IMSAK:
                    timeString = imsak;
                    break;
                case SUBUH:
                    timeString = subuh;
                    break;
                case ZOHOR:
                    timeString = zohor;
                    break;
                case ASAR:
                    timeString = asar;
                    break;
                case MAGHRIB:
                    timeString = maghrib;
                    break;
                case ISYAK:
                    timeString = isyak;
                    break;
                case SYURUK:
                    timeString = syuruk;
                    break;
            }
            return new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH),
                    getHour(timeString), getMin(timeString));
        }

        private int getHour(String data) {
            // Expects hour, colon, minute: "13:20" gives 13 here and 20 from getMin, and a leading
            // zero such as "05" still parses as 5.
            return Integer.parseInt(data.split(":")[0]);
        }

        private int getMin(String data) {
            return Integer.parseInt(data.split(":")[1]);
        }

        public int getNext(int today) {
            int index = -1;
            Calendar rightNow = Calendar.getInstance();
            // today is a day of the month; for any other day the result is -1, as it is after
            // isyak. Times are tested in day order, so the first one still ahead is next: at 14:00
            // with zohor 13:20 and asar 16:40 this returns ASAR (4).
            if (rightNow.get(Calendar.DATE) == today) {
                Date true_now = rightNow.getTime();
                if (getTime(IMSAK).getTime().getTime() > true_now.getTime()) {
                    return IMSAK;
                } else if (getTime(SUBUH).getTime().getTime() > true_now.getTime()) {
                    return SUBUH;
                } else if (getTime(SYURUK).getTime().getTime() > true_now.getTime()) {
                    return SYURUK;
                } else if (getTime(ZOHOR).getTime().getTime() > true_now.getTime()) {
                    return ZOHOR;
                } else if (getTime(ASAR).getTime().getTime() > true_now.getTime()) {
                    return ASAR;
                } else if (getTime(MAGHRIB).getTime().getTime() > true_now.getTime()) {
                    return MAGHRIB;
                } else if (getTime(ISYAK).getTime().getTime() > true_now.getTime()) {
                    return ISYAK;
                } else {
                    return -1;
                }
            } else {
                return index;
            }
        }
    }
}
