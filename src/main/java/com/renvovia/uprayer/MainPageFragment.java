/*
 * Shows one page for a single prayer zone: either one day's prayer times with the next prayer
 * highlighted, or, on page 2, a calendar whose picks open a dialog with that day's times.
 * newInstance packs the page number, a string and the zone id into the fragment's arguments.
 * onCreate unpacks them and gets the SORMA database handle, which onCreateView uses to load the
 * Area row. Times come from Area.loadData as a Waktu month keyed by day of month. Each page also
 * shows the Hijri date, from ICU's Umm al-Qura IslamicCalendar on API 24 and up, or from DateHigri
 * with the offset from hijriFix below that.
 */
package com.renvovia.uprayer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.icu.util.IslamicCalendar;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.extras.DateHigri;

import talvoto.Area;
import talvoto.Waktu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A page showing the prayer times of one day, or a calendar to pick a day from.
 */
public class MainPageFragment extends Fragment {
    /**
     * Page index from the arguments: 2 selects the calendar page, and any other value is the
     * number of days after today that the table page shows, so 0 is today and 1 is tomorrow.
     */
    int mNum;
    String mSelected;
    /**
     * Id of the Area row to show, matched against the id column in onCreateView; it defaults to 1
     * when the fragment has no arguments.
     */
    int zoneId;
    /**
     * Loaded on every onCreateView from zoneId and read later by popupTime, so the calendar dialog
     * relies on a view having been created first.
     */
    Area zone;
    TextView inlineDate,inlineIslamicDate, inlineImsak, inlineSubuh, inlineSyuruk, inlineZohor, inlineAsar, inlineMaghrib, inlineIsyak, inlineSemukim;
    /**
     * Indexed by the 0-based MONTH field of ICU's IslamicCalendar, so the twelve entries must stay
     * in Hijri order starting from the first month.
     */
    String[] iMonthNames = {"Muharram", "Safar", "Rabiul Awwal", "Rabiul Akhir",
            "Jamadil Awal", "Jamadil Akhir",
            "Rejab", "Syaaban", "Ramadhan",
            "Syawal", "Zulkaedah", "Zulhijjah"
    };

    private CalendarView calendarView;
    /**
     * Millisecond time of the calendar's current date, first set when the calendar page is built
     * and refreshed whenever a pick opens the dialog.
     */
    private  long date;
    /**
     * Date shown by the calendar when the page was built; the date listener compares each pick
     * against it.
     */
    private Date currDate;
    /**
     * Database handle set in onCreate; onCreateView needs it, and the fragment lifecycle runs
     * onCreate first.
     */
    private SORMA sorma;

    /**
     * Create a new instance of MainPageFragment, providing "num", "selected"
     * and "zoneId" as arguments.
     */
    public static MainPageFragment newInstance( int num, String selected, int zoneId) {
        // The values go into the arguments Bundle rather than into fields because Android keeps a
        // fragment's arguments when it re-creates the fragment, while fields set here would be
        // lost.
        MainPageFragment f = new MainPageFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putInt("zoneId", zoneId);
        args.putString("selected", selected);
        f.setArguments(args);

        return f;

    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before the arguments are read; only onCreateView uses it.
        sorma = SORMA.getInstance(getActivity(), DataProvider.class);
        super.onCreate(savedInstanceState);
        // Without arguments the page falls back to tomorrow's table (1), the string "error" and
        // zone 1.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        mSelected = getArguments() != null ? getArguments().getString("selected"): "error";
        zoneId = getArguments() != null ? getArguments().getInt("zoneId"): 1;

    }

    /**

     @param inflater

     The LayoutInflater object that can be used to inflate

     any views in the fragment,
     @param container

     If non-null, this is the parent view that the fragment's

     UI should be attached to.  The fragment should not add the view itself,

     but this can be used to generate the LayoutParams of the view.
     @param savedInstanceState

     If non-null, this fragment is being re-constructed

     from a previous saved state as given here.

     @return Return the View for the fragment's UI.

     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the first row whose id equals zoneId, passed as a bound string parameter.
        zone = sorma.select(Area.class, "id = ?",new String[]{zoneId+""}).get(0);
        View page;
        // Inflate the layout resource that'll be returned
        if(mNum != 2) {
            page = inflater.inflate(R.layout.main_solat_tablepage, null);
            TextView date = (TextView) page.findViewById(R.id.date);
            TextView imsak = (TextView) page.findViewById(R.id.imsakTime);
            TextView subuh = (TextView) page.findViewById(R.id.subuhTime);
            TextView syuruk = (TextView) page.findViewById(R.id.syurukTime);
            TextView zohor = (TextView) page.findViewById(R.id.zohorTime);
            TextView asar = (TextView) page.findViewById(R.id.asarTime);
            TextView maghrib = (TextView) page.findViewById(R.id.maghribTime);
            TextView isyak = (TextView) page.findViewById(R.id.isyakTime);
            TextView semukim = (TextView) page.findViewById(R.id.semukim);
            TextView islamicDate = (TextView) page.findViewById(R.id.dateIslamic);


            TableRow imsakRow = (TableRow) page.findViewById(R.id.imsakRow);
            TableRow subuhRow = (TableRow) page.findViewById(R.id.subuhRow);
            TableRow syurukRow = (TableRow) page.findViewById(R.id.syurukRow);
            TableRow zohorRow = (TableRow) page.findViewById(R.id.zohorRow);
            TableRow asarRow = (TableRow) page.findViewById(R.id.asarRow);
            TableRow maghribRow = (TableRow) page.findViewById(R.id.maghribRow);
            TableRow isyakRow = (TableRow) page.findViewById(R.id.isyakRow);

            Calendar rightNow = Calendar.getInstance();

            // Length of the current month, used to decide whether the offset page still falls
            // inside it.
            int maxDay = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);

            // Day number of the page, computed from today's day before the calendar is moved. For
            // example, today being the 29th of a 30-day month with mNum 1 gives 30, still this
            // month, while mNum 3 gives 32 and takes the next-month branch.
            int thisDay = rightNow.get(Calendar.DAY_OF_MONTH) + mNum;
            // displayDate is the same object as rightNow, not a copy, so the add below also moves
            // rightNow; that is why the next-month branch can read the new month from rightNow.
            Calendar displayDate = rightNow;
            displayDate.add(Calendar.DATE, mNum);

            Waktu.Hari harini = null;
            Waktu waktu = null;
            if (thisDay <= maxDay){
                waktu = zone.loadData(getContext());
                // Waktu.data is keyed by day of month, so thisDay looks up the row for the page's
                // day in the current month's data.
                harini =  waktu.data.get(thisDay);
                date.setText( harini.name +", "+thisDay+" "+waktu.month);
            } else {
                // The page's day falls into the next month
                int themonth = rightNow.get(Calendar.MONTH)+1;

                if(themonth != 13) {
                    // Pins the display date to the 1st of that month, so any page past the month's
                    // end shows the 1st. In the example above with 32, the page shows day 1 of the
                    // next month, and the Hijri date is computed for that same day.
                    displayDate.set(Calendar.MONTH, themonth-1);
                    displayDate.set(Calendar.DAY_OF_MONTH, 1);
                    // A null Waktu means that month's data is not available, which leads to the
                    // "no data" message and a hidden table.
                    if (zone.loadData(getContext(), themonth) != null) {
                        Log.e("ERROR", displayDate.get(Calendar.DAY_OF_MONTH) + "." + maxDay);
                        waktu = zone.loadData(getContext(), themonth);
                        harini = waktu.data.get(1);
                        date.setText(harini.name + ", " + 1 + " " + waktu.month);

                    } else {
                        harini = null;
                        date.setText("Tiada data untuk bulan ini");
                    }
                }

            }
            // A day row is in hand here; the Hijri date is computed from displayDate so it matches
            // the Gregorian day shown.
            if(harini != null) {
                String displayedIslamicDate;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    IslamicCalendar ical = new IslamicCalendar(displayDate.getTime());
                    // Selects the Umm al-Qura tables instead of ICU's default arithmetic Islamic
                    // calculation.
                    ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
                    displayedIslamicDate = ical.get(Calendar.DAY_OF_MONTH) + " " + iMonthNames[ical.get(Calendar.MONTH)] + " " + ical.get(Calendar.YEAR) + " ";
                }else{
                    // android.icu is not available before API 24, so the local DateHigri formats
                    // the date, shifted by the offset that hijriFix reads from preferences.
                    displayedIslamicDate = DateHigri.writeIslamicDate(hijriFix(), displayDate);
                }
                islamicDate.setText(displayedIslamicDate);

                // Follows the device's locale and its 12/24-hour setting.
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

                // Highlight the next prayer
                switch (harini.getNext(thisDay)) {
                    // getNext returns one of the Waktu prayer constants. Only the matching row
                    // gets black text and the highlight background, and a value matching no case
                    // leaves every row plain.
                    case Waktu.IMSAK:
                        imsak.setTextColor(Color.BLACK);
                        imsakRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.SUBUH:

                        subuh.setTextColor(Color.BLACK);
                        subuhRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.SYURUK:

                        syuruk.setTextColor(Color.BLACK);
                        syurukRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.ZOHOR:
                        zohor.setTextColor(Color.BLACK);
                        zohorRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.ASAR:

                        asar.setTextColor(Color.BLACK);
                        asarRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.MAGHRIB:
                        maghrib.setTextColor(Color.BLACK);
                        maghribRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                    case Waktu.ISYAK:
                        isyak.setTextColor(Color.BLACK);
                        isyakRow.setBackgroundColor(getResources().getColor(R.color.tableHighlight));
                        break;
                }
                imsak.setText(timeFormat.format(harini.getTime(Waktu.IMSAK).getTime()));// from database.
                subuh.setText(timeFormat.format(harini.getTime(Waktu.SUBUH).getTime()));
                syuruk.setText(timeFormat.format(harini.getTime(Waktu.SYURUK).getTime()));
                zohor.setText(timeFormat.format(harini.getTime(Waktu.ZOHOR).getTime()));
                asar.setText(timeFormat.format(harini.getTime(Waktu.ASAR).getTime()));
                maghrib.setText(timeFormat.format(harini.getTime(Waktu.MAGHRIB).getTime()));
                isyak.setText(timeFormat.format(harini.getTime(Waktu.ISYAK).getTime()));
                // waktu is non-null here because harini is only ever set from a loaded Waktu.
                semukim.setText("Bagi "+waktu.loc);// from database
            } else {
                // No day data: the Hijri date is still filled in from displayDate, but the times
                // table and the location line are hidden.
                String displayedIslamicDate;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    IslamicCalendar ical = new IslamicCalendar(displayDate.getTime());
                    ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
                    displayedIslamicDate = ical.get(Calendar.DAY_OF_MONTH) + " " + iMonthNames[ical.get(Calendar.MONTH)] + " " + ical.get(Calendar.YEAR) + " ";
                }else{
                    displayedIslamicDate = DateHigri.writeIslamicDate(hijriFix(), displayDate);
                }
                islamicDate.setText(displayedIslamicDate);

                TableLayout table = (TableLayout) page.findViewById(R.id.maintable);
                if (table != null) table.setVisibility(View.GONE);
                semukim.setVisibility(View.GONE);
            }
        } else {
            // Calendar page: the rest of this branch sets up the widget, bounds its selectable
            // range and opens a dialog for each picked day.
            page = inflater.inflate(R.layout.main_solat_calendarpage, null);
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
            calendarView  = (CalendarView) page.findViewById(R.id.calendarView);


            // On API 16, apply the calendar's date text size to each month view's paint via reflection
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){
                try {
                    // Starts from the widget itself. If it declares an mDelegate field, the object
                    // held there replaces it, so the fields below are read from the delegate;
                    // otherwise they are read from the widget.
                    Object calendarView = this.calendarView;
                    Field[] fields = calendarView.getClass().getDeclaredFields();

                    for (Field field : fields) {
                        if (field.getName().equals("mDelegate")) {
                            field.setAccessible(true);
                            calendarView = field.get(calendarView);

                            break;
                        }
                    }
                    // mDateTextSize and mListView must both exist on that object; if either is
                    // missing, the exception is caught below and the calendar is left unchanged.
                    Field field1 = calendarView.getClass().getDeclaredField("mDateTextSize");
                    field1.setAccessible(true);
                    final int mDateTextSize = (Integer) field1.get(calendarView);

                    field1 = calendarView.getClass().getDeclaredField("mListView");
                    field1.setAccessible(true);
                    final Object innerObject = field1.get(calendarView);

                    Method method = innerObject.getClass().getMethod(
                            "setOnHierarchyChangeListener", ViewGroup.OnHierarchyChangeListener.class);
                    method.setAccessible(true);
                    // The listener fires as the list adds each week row, so rows created later by
                    // scrolling also get the text size.
                    method.invoke(innerObject, new ViewGroup.OnHierarchyChangeListener() {

                        @Override
                        public void onChildViewAdded(View parent, View child) {

                            try {
                                View childView = child;
                                Field[] fields = childView.getClass().getDeclaredFields();

                                for (Field field : fields) {
                                    // Only the first field with this name is used; the method
                                    // returns as soon as its paint's text size is set.
                                    if (field.getName().equals("mMonthNumDrawPaint")) {

                                            field.setAccessible(true);
                                            Object paint = field.get(childView);
                                            Method method = paint.getClass().getDeclaredMethod("setTextSize", float.class);
                                            method.setAccessible(true);
                                            // The int mDateTextSize is widened to the float
                                            // parameter of setTextSize.
                                            method.invoke(paint,mDateTextSize);
                                            return;
                                    }
                                }
                            } catch (Exception e) {

                                Log.e("CalendarFix", e.getMessage(), e);
                            }
                        }

                        // Removed rows need no change.
                        @Override
                        public void onChildViewRemoved(View parent, View child) {

                        }

                    });
                } catch (Exception e) {
                    Log.e("CalendarFix", e.getMessage(), e);
                }
            }

            Calendar maxDate = Calendar.getInstance();
            // The last selectable day is the final day of the last downloaded month (getDownloaded
            // is a 1-based month number) in the current year. The day goes to 1 first, so the
            // 31st does not roll a shorter month over into the next.
            maxDate.set(Calendar.DAY_OF_MONTH, 1);
            maxDate.set(Calendar.MONTH, zone.getDownloaded()-1);
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));

            calendarView.setMaxDate(maxDate.getTimeInMillis());
            Log.d("CalendarMaxDate",df.format(maxDate.getTime()));
            // The setDate call below follows this one, and moves the view to today once the
            // minimum date is also set.
            calendarView.setDate(maxDate.getTimeInMillis(), false, true);

            Calendar minDate = Calendar.getInstance();
            // The earliest selectable day is the first of the current month from hour 0; earlier
            // months cannot be picked.
            minDate.set(Calendar.DAY_OF_MONTH,1);
            minDate.set(Calendar.HOUR_OF_DAY,0);
            calendarView.setMinDate(minDate.getTimeInMillis());
            calendarView.setDate(Calendar.getInstance().getTimeInMillis(),false,true);
            calendarView.setShowWeekNumber(false);

            // Captures the view's date after it has moved to today; currDate is what the listener
            // compares picks with.
            date = calendarView.getDate();
            currDate = new Date(date);

            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

                @Override

                public void onSelectedDayChange(CalendarView view, int yy ,int mm ,int dd) {
                        Log.d("CALENDAR","clicked");

                        Log.d("CALENDAR",new SimpleDateFormat("Mdyyyy").format(currDate)+" vs "+String.valueOf(mm+1)+String.valueOf(dd)+String.valueOf(yy));

                        Log.d("CALENDAR",date+" vs "+view.getDate());

                    // mm from the listener is 0-based, hence mm+1 to match the M pattern; the
                    // string is built as month, day and then year with no padding, the same layout
                    // as the Mdyyyy pattern.
                    if (new SimpleDateFormat("Mdyyyy").format(currDate)!=String.valueOf(mm+1)+String.valueOf(dd)+String.valueOf(yy)){
                        date = calendarView.getDate();
                        // date keeps the view's new selection, and the dialog shows the picked
                        // day.
                        popupTime(yy,mm,dd);
                    }
                }

            });
        }

        return page;

    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState)

    {
        super.onActivityCreated(savedInstanceState);

    }
    private void inlineTime(int yy, int mm, int dd) {
        Calendar displayDate = Calendar.getInstance();

        displayDate.set(Calendar.YEAR, yy);
        displayDate.set(Calendar.MONTH, mm);
        displayDate.set(Calendar.DAY_OF_MONTH, dd);
        String displayedIslamicDate;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            IslamicCalendar ical = new IslamicCalendar(displayDate.getTime());
            ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
            displayedIslamicDate = ical.get(Calendar.DAY_OF_MONTH) + " " + iMonthNames[ical.get(Calendar.MONTH)] + " " + ical.get(Calendar.YEAR) + " ";
        }else{
            displayedIslamicDate = DateHigri.writeIslamicDate(hijriFix(), displayDate);
        }
        inlineIslamicDate.setText(" - " + displayedIslamicDate);
        Waktu waktu = zone.loadData(getContext(), mm+1);
        Waktu.Hari harini = waktu.data.get(dd);

        inlineDate.setText(harini.name);

        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        inlineImsak.setText(timeFormat.format(harini.getTime(Waktu.IMSAK).getTime()));// from database.
        inlineSubuh.setText(timeFormat.format(harini.getTime(Waktu.SUBUH).getTime()));
        inlineSyuruk.setText(timeFormat.format(harini.getTime(Waktu.SYURUK).getTime()));
        inlineZohor.setText(timeFormat.format(harini.getTime(Waktu.ZOHOR).getTime()));
        inlineAsar.setText(timeFormat.format(harini.getTime(Waktu.ASAR).getTime()));
        inlineMaghrib.setText(timeFormat.format(harini.getTime(Waktu.MAGHRIB).getTime()));
        inlineIsyak.setText(timeFormat.format(harini.getTime(Waktu.ISYAK).getTime()));


    }

    /**
     * Builds a new title-less dialog for one picked day, fills it the same way as the table page
     * but without any highlight, and shows it. It reads zone, so it must run after onCreateView.
     */
    private void popupTime(int yy, int mm, int dd) {
        Log.d("POPUP","Clicked");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.main_solat_calendarpage_dialog);

        TextView date = (TextView) dialog.findViewById(R.id.date);
        TextView imsak = (TextView) dialog.findViewById(R.id.imsakTime);
        TextView subuh = (TextView) dialog.findViewById(R.id.subuhTime);
        TextView syuruk = (TextView) dialog.findViewById(R.id.syurukTime);
        TextView zohor = (TextView) dialog.findViewById(R.id.zohorTime);
        TextView asar = (TextView) dialog.findViewById(R.id.asarTime);
        TextView maghrib = (TextView) dialog.findViewById(R.id.maghribTime);
        TextView isyak = (TextView) dialog.findViewById(R.id.isyakTime);
        TextView semukim = (TextView) dialog.findViewById(R.id.semukim);
        TextView islamicDate = (TextView) dialog.findViewById(R.id.dateIslamic);

        // Starts from now and replaces year, month and day, so the current time of day is kept for
        // the Hijri conversion.
        Calendar displayDate = Calendar.getInstance();

        displayDate.set(Calendar.YEAR, yy);
        displayDate.set(Calendar.MONTH, mm);
        displayDate.set(Calendar.DAY_OF_MONTH, dd);
        String displayedIslamicDate;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            IslamicCalendar ical = new IslamicCalendar(displayDate.getTime());
            ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
            displayedIslamicDate = ical.get(Calendar.DAY_OF_MONTH) + " " + iMonthNames[ical.get(Calendar.MONTH)] + " " + ical.get(Calendar.YEAR) + " ";
        }else{
            displayedIslamicDate = DateHigri.writeIslamicDate(hijriFix(), displayDate);
        }
        islamicDate.setText(displayedIslamicDate);
        // CalendarView months are 0-based while loadData takes a 1-based month, hence mm+1; the
        // row is then looked up by the day of month dd.
        Waktu waktu = zone.loadData(getContext(), mm+1);
        Waktu.Hari harini = waktu.data.get(dd);

        date.setText(harini.name +", "+dd+" "+waktu.month);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        imsak.setText(timeFormat.format(harini.getTime(Waktu.IMSAK).getTime()));// from database.
        subuh.setText(timeFormat.format(harini.getTime(Waktu.SUBUH).getTime()));
        syuruk.setText(timeFormat.format(harini.getTime(Waktu.SYURUK).getTime()));
        zohor.setText(timeFormat.format(harini.getTime(Waktu.ZOHOR).getTime()));
        asar.setText(timeFormat.format(harini.getTime(Waktu.ASAR).getTime()));
        maghrib.setText(timeFormat.format(harini.getTime(Waktu.MAGHRIB).getTime()));
        isyak.setText(timeFormat.format(harini.getTime(Waktu.ISYAK).getTime()));
        dialog.show();
    }

    /**
     * Reads the Hijri day offset stored as a string under hijriFix, which SplashActivity may
     * overwrite from a remote setting. Whitespace is trimmed, and a non-numeric value falls back
     * to 0.
     */
    private int hijriFix(){//app settings to adjust date fix variable. may reduce or increase indefinitely
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        int fix = 0;
        try {
            fix = Integer.parseInt(prefs.getString("hijriFix", "0").trim());
        } catch (NumberFormatException ignored) {

        }
        return  fix;
    }
}
