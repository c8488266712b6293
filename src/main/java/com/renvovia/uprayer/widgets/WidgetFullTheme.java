/*
 * Builds the RemoteViews for the full prayer-time widget of one zone. getViews stores the context,
 * zone and default flag in fields. It loads the zone's prayer data into waktu when it can, then
 * picks a layout by theme and hands it to error, defaultColor, whiteColor or darkColor. Those
 * methods read the fields to fill in the Hijri date, the day's seven times, the highlighted next
 * time and the title. The instance holds per-call state, so getViews must run before any coloring
 * method, and each widget update in this document creates a fresh instance.
 */
package com.renvovia.uprayer.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.icu.util.IslamicCalendar;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DateHigri;

import talvoto.Area;
import talvoto.Waktu;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetFullTheme {
	
	/**
	 * Set by getViews and read by the coloring methods and hijriFix for their preference lookups.
	 */
	Context context;
	
	/**
	 * Today's month of prayer data for the zone. It stays null when the zone is null, storage is
	 * not mounted, or the zone's downloaded count is below the current month, and the coloring
	 * methods then show No Data.
	 */
	Waktu waktu = null;
	Area zone;
	
	/**
	 * Captured when the instance is created. Its month gates loading in getViews and its day of
	 * month picks today's entry from waktu.data.
	 */
	Calendar rightNow = Calendar.getInstance();
	
	/**
	 * False adds a star after the zone name in the title.
	 */
	Boolean isDefault;
	
	/**
	 * Hijri month names indexed by IslamicCalendar's zero-based MONTH, so index 0 is Muharram and
	 * index 8 is Ramadhan.
	 */
	String[] iMonthNames = {
            "Muharram", "Safar",
            "Rabiul Awwal", "Rabiul Akhir",
            "Jamadil Awal", "Jamadil Akhir",
            "Rejab", "Syaaban",
            "Ramadhan", "Syawal",
            "Zulkaedah", "Zulhijjah"
	};
	
	
	/**
	 * Returns an initialized RemoteViews-object for the passed theme
	 * @param theme the theme to produce remote views for
	 * @param context application context
	 * @param zone a {@link Area} object representing zone to display
	 */
	public RemoteViews getViews(int theme, Context context, Area zone, Boolean isDefault) {
		
		this.context = context;
		this.zone = zone;
		this.isDefault = isDefault;
		RemoteViews views = null;
		
		if (zone == null || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// A null zone forces the error layout, whether or not external storage is mounted;
			// a zone's data is loaded only while it is mounted.
			if (zone == null) {
				theme = -1;
			}
			else {
				int downloaded = zone.getDownloaded();
				// Calendar.MONTH is zero-based, so one is added: in March MONTH is 2 and the
				// comparison uses 3, so a zone whose getDownloaded() is 2 leaves waktu null.
				if (downloaded >= (rightNow.get(Calendar.MONTH) + 1)) {
					this.waktu = zone.loadData(context);
				}
			}
		}
		
    	// Themes 0 to 3 each pick a layout and a coloring method. Themes 1 and 2 share the blank
    	// layout and differ only in colors, and themes 2 and 3 share darkColor on different
    	// layouts. Theme -1, forced above for a null zone, shows the error text on the default
    	// layout.
    	switch (theme) {
			case -1:
				views = new RemoteViews(context.getPackageName(), R.layout.widget_full_default);
				views = error(views);				
				break;
			case 0:
				views = new RemoteViews(context.getPackageName(), R.layout.widget_full_default);
				views = defaultColor(views);
				break;
			case 1:
				views = new RemoteViews(context.getPackageName(), R.layout.widget_full_blank);
				views = whiteColor(views);
				break;
			case 2:
				views = new RemoteViews(context.getPackageName(), R.layout.widget_full_blank);
				views = darkColor(views);
				break;
			case 3:
		    	views = new RemoteViews(context.getPackageName(), R.layout.widget_full_card);
		    	views = darkColor(views);
				break;
			default:
				break;
		}
    	
    	// A broadcast back to WidgetFullProvider with extra Action set to 1, fired by tapping the
    	// alarm toggle icon.
    	Intent toggleIntent = new Intent(context,WidgetFullProvider.class);
    	toggleIntent.putExtra("Action",1); 
    	// PendingIntent matching ignores extras but compares action and data. Stamping both with
    	// the current time makes getBroadcast build a new PendingIntent rather than return an
    	// existing one under flags 0. The int cast truncates the milliseconds, so the data value
    	// can be negative.
    	toggleIntent.setAction("actionstring"+System.currentTimeMillis());
    	toggleIntent.setData(Uri.parse("tel:/"+ (int)System.currentTimeMillis()));
    	    	   
    	//initialize the pending intent
    	PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, 0 ); // you can pass intent extras to the pending intent if you wish to get them in the onReceive 
    	// The toggle is wired for whichever layout was chosen above, the error case included.
    	views.setOnClickPendingIntent(R.id.azan_toggle, togglePendingIntent);
    	
    	return views;
	}
	
	/**
	 * just add a textView to indicate, that this widget should be deleted and readded. 
	 */
	public RemoteViews error(RemoteViews views) {
		
		// Writes two fixed messages into the date and title views and leaves the rest of the
		// default layout as it is. No zone or preference is read, so this works when zone is null.
		views.setTextViewText(R.id.todayW, "ERROR- Old database");
		views.setTextViewText(R.id.TitleW, "Reinstall MySolat");
		return views;
	}
	
	/**
	 * Fills the default layout. It sets the alarm icon from the notify preference, then, if waktu
	 * loaded, the Hijri date, the seven times in white with the next one in #c5ed4e, and the
	 * title; otherwise it shows No Data and the title. zone must be non-null here.
	 */
	public RemoteViews defaultColor(RemoteViews views) {
		
		SharedPreferences prefx = PreferenceManager.getDefaultSharedPreferences(context);
		
		// notify defaults to false, so the off icon shows until the preference is set. Both
		// choices use the dark icon variants here, as in darkColor.
		if(prefx.getBoolean("notify", false)){
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_on_dark);
			}else{
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_off_dark);
		}
		
        String errorText = "Error";
		
		//set to default in-case of errors
		if (waktu != null) {
			
			// Looked up with rightNow's day of month, 1 to 31.
			Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
			
			// 12-hour clock with no AM/PM marker: both 13:05 and 01:05 show as 1:05.
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
			
			
			Calendar dateforhijri = Calendar.getInstance();
			String hijriDate = null;
			// API 24 and up compute the date with ICU's Umm al-Qura calendar and never read the
			// hijriFix preference. Older versions pass hijriFix() to DateHigri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				IslamicCalendar ical = new IslamicCalendar(dateforhijri.getTime());
				ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
				
				// Day, month name and year, each followed by a space: day 5 of month index 8 gives
				// 5 Ramadhan, then the year and a trailing space.
				hijriDate = ical.get(Calendar.DAY_OF_MONTH)
						+ " " + iMonthNames[ical.get(Calendar.MONTH)]
						+ " " + ical.get(Calendar.YEAR) + " ";
				
			}else{
				hijriDate = DateHigri.writeIslamicDate(hijriFix(),dateforhijri);			
			}
			
			views.setTextViewText(R.id.todayW, hijriDate);
			
			views.setTextViewText(R.id.imsakW, sdf.format(today.getTime(Waktu.IMSAK).getTime()));
			views.setTextViewText(R.id.subuhW, sdf.format(today.getTime(Waktu.SUBUH).getTime()));
			views.setTextViewText(R.id.syurukW, sdf.format(today.getTime(Waktu.SYURUK).getTime()));
			views.setTextViewText(R.id.zohorW, sdf.format(today.getTime(Waktu.ZOHOR).getTime()));
			views.setTextViewText(R.id.asarW, sdf.format(today.getTime(Waktu.ASAR).getTime()));
			views.setTextViewText(R.id.maghribW, sdf.format(today.getTime(Waktu.MAGHRIB).getTime()));
			views.setTextViewText(R.id.isyakW, sdf.format(today.getTime(Waktu.ISYAK).getTime()));
			
			// Every time is set to white first, so that only the entry picked below stands out.
			views.setTextColor(R.id.imsakW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.subuhW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.syurukW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.zohorW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.asarW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.maghribW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.isyakW, Color.rgb(255, 255, 255));
			
			// getNext receives the day of month from a new Calendar, not from rightNow. A result
			// matching none of the seven constants leaves every time white.
			switch (today.getNext(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
				case Waktu.IMSAK:
					views.setTextColor(R.id.imsakW, Color.parseColor("#c5ed4e"));
					break;
			
				case Waktu.SUBUH:
					views.setTextColor(R.id.subuhW, Color.parseColor("#c5ed4e"));
					break;
				
				case Waktu.SYURUK:
					views.setTextColor(R.id.syurukW, Color.parseColor("#c5ed4e"));
					break;	
					
				case Waktu.ZOHOR:
					views.setTextColor(R.id.zohorW, Color.parseColor("#c5ed4e"));	
					break;	
					
				case Waktu.ASAR:
					views.setTextColor(R.id.asarW, Color.parseColor("#c5ed4e"));
					break;
					
				case Waktu.MAGHRIB:
					views.setTextColor(R.id.maghribW, Color.parseColor("#c5ed4e"));	
					break;	
					
				case Waktu.ISYAK:
					views.setTextColor(R.id.isyakW, Color.parseColor("#c5ed4e"));		
					break;
					
				default:
					break;
				}
			
			// text1 always shows "Error", because errorText is never reassigned.
			views.setTextViewText(R.id.text1, errorText);

			// A zone that is not the default is marked by a trailing star after its name.
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
			
		} 
		else{
			// No times are written in this branch, so the time views keep whatever the layout
			// defines.
			views.setTextViewText(R.id.todayW, "No Data");
			
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
		}
		
		return views;
		
	}
	
	
	/**
	 * Same steps as defaultColor, used for the blank and card layouts. It sets the title, date,
	 * times and their labels to black and marks the next time with #577305, and the alarm icon
	 * uses the dark variants.
	 */
	public RemoteViews darkColor(RemoteViews views) {
		
		SharedPreferences prefx = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(prefx.getBoolean("notify", false)){
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_on_dark);
		}else{
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_off_dark);
		}
		
		String errorText = "Error";
		
		//set to default in-case of errors
		if (waktu != null) {
			
			Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
			
			
			Calendar dateforhijri = Calendar.getInstance();
			String hijriDate = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				IslamicCalendar ical = new IslamicCalendar(dateforhijri.getTime());
				ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
				
				hijriDate = ical.get(Calendar.DAY_OF_MONTH)
						+ " " + iMonthNames[ical.get(Calendar.MONTH)]
						+ " " + ical.get(Calendar.YEAR) + " ";
				
			}else{
				hijriDate = DateHigri.writeIslamicDate(hijriFix(),dateforhijri);
			}
			
			views.setTextViewText(R.id.todayW, hijriDate);
			
			views.setTextViewText(R.id.imsakW, sdf.format(today.getTime(Waktu.IMSAK).getTime()));
			views.setTextViewText(R.id.subuhW, sdf.format(today.getTime(Waktu.SUBUH).getTime()));
			views.setTextViewText(R.id.syurukW, sdf.format(today.getTime(Waktu.SYURUK).getTime()));
			views.setTextViewText(R.id.zohorW, sdf.format(today.getTime(Waktu.ZOHOR).getTime()));
			views.setTextViewText(R.id.asarW, sdf.format(today.getTime(Waktu.ASAR).getTime()));
			views.setTextViewText(R.id.maghribW, sdf.format(today.getTime(Waktu.MAGHRIB).getTime()));
			views.setTextViewText(R.id.isyakW, sdf.format(today.getTime(Waktu.ISYAK).getTime()));
			
			// Title and date are recolored only when data loaded; in the No Data branch they keep
			// the layout's colors.
			views.setTextColor(R.id.TitleW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.todayW, Color.rgb(0, 0, 0));
			
			views.setTextColor(R.id.imsakW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.subuhW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.syurukW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.zohorW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.asarW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.maghribW, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.isyakW, Color.rgb(0, 0, 0));
			
			// The label views beside the times are also set to black, which defaultColor and
			// whiteColor do not do.
			views.setTextColor(R.id.imsak, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.subuh, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.syuruk, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.zohor, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.asar, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.maghrib, Color.rgb(0, 0, 0));
			views.setTextColor(R.id.isyak, Color.rgb(0, 0, 0));
			
			// The highlight replaces black for the next entry only.
			switch (today.getNext(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
				case Waktu.IMSAK:
					views.setTextColor(R.id.imsakW, Color.parseColor("#577305"));
					break;

				case Waktu.SUBUH:
					views.setTextColor(R.id.subuhW, Color.parseColor("#577305"));
					break;

				case Waktu.SYURUK:
					views.setTextColor(R.id.syurukW, Color.parseColor("#577305"));
					break;

				case Waktu.ZOHOR:
					views.setTextColor(R.id.zohorW, Color.parseColor("#577305"));
					break;

				case Waktu.ASAR:
					views.setTextColor(R.id.asarW, Color.parseColor("#577305"));
					break;

				case Waktu.MAGHRIB:
					views.setTextColor(R.id.maghribW, Color.parseColor("#577305"));
					break;

				case Waktu.ISYAK:
					views.setTextColor(R.id.isyakW, Color.parseColor("#577305"));
					break;

				default:
					break;
			}

			views.setTextViewText(R.id.text1, errorText);
			
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
			
		} 
		else{
			views.setTextViewText(R.id.todayW, "No Data");
			
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
		}
		
		return views;
	}
	
	
	/**
	 * Used by theme 1 on the blank layout. It sets imageView1's image and the light alarm icons,
	 * then fills the same content as defaultColor, with title, date and times in white and the
	 * next time in #c5ed4e.
	 */
	public RemoteViews whiteColor(RemoteViews views) {
		
		SharedPreferences prefx = PreferenceManager.getDefaultSharedPreferences(context);
		
		views.setInt(R.id.imageView1, "setImageResource", R.drawable.ic_window_white_raster);
		
		if(prefx.getBoolean("notify", false)){
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_on_light);
		}else{
			views.setInt(R.id.azan_toggle, "setImageResource", R.drawable.ic_alarm_off_light);
		}
		
		String errorText = "Error";
		
		//set to default in-case of errors
		if (waktu != null) {
			
			Waktu.Hari today = waktu.data.get(rightNow.get(Calendar.DAY_OF_MONTH));
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
			
			Calendar dateforhijri = Calendar.getInstance();
			String hijriDate = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				IslamicCalendar ical = new IslamicCalendar(dateforhijri.getTime());
				ical.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
				
				hijriDate = ical.get(Calendar.DAY_OF_MONTH)
						+ " " + iMonthNames[ical.get(Calendar.MONTH)]
						+ " " + ical.get(Calendar.YEAR) + " ";
				
			}else{
				hijriDate = DateHigri.writeIslamicDate(hijriFix(),dateforhijri);
			}
			
			views.setTextViewText(R.id.todayW, hijriDate);
						
			views.setTextViewText(R.id.imsakW, sdf.format(today.getTime(Waktu.IMSAK).getTime()));
			views.setTextViewText(R.id.subuhW, sdf.format(today.getTime(Waktu.SUBUH).getTime()));
			views.setTextViewText(R.id.syurukW, sdf.format(today.getTime(Waktu.SYURUK).getTime()));
			views.setTextViewText(R.id.zohorW, sdf.format(today.getTime(Waktu.ZOHOR).getTime()));
			views.setTextViewText(R.id.asarW, sdf.format(today.getTime(Waktu.ASAR).getTime()));
			views.setTextViewText(R.id.maghribW, sdf.format(today.getTime(Waktu.MAGHRIB).getTime()));
			views.setTextViewText(R.id.isyakW, sdf.format(today.getTime(Waktu.ISYAK).getTime()));
			
			// As in darkColor, title and date are recolored only when data loaded.
			views.setTextColor(R.id.TitleW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.todayW, Color.rgb(255, 255, 255));
			
			views.setTextColor(R.id.imsakW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.subuhW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.syurukW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.zohorW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.asarW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.maghribW, Color.rgb(255, 255, 255));
			views.setTextColor(R.id.isyakW, Color.rgb(255, 255, 255));
			
			switch (today.getNext(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
				case Waktu.IMSAK:
					views.setTextColor(R.id.imsakW, Color.parseColor("#c5ed4e"));
					break;
			
				case Waktu.SUBUH:
					views.setTextColor(R.id.subuhW, Color.parseColor("#c5ed4e"));
					break;
				
				case Waktu.SYURUK:
					views.setTextColor(R.id.syurukW, Color.parseColor("#c5ed4e"));
					break;	
					
				case Waktu.ZOHOR:
					views.setTextColor(R.id.zohorW, Color.parseColor("#c5ed4e"));	
					break;	
					
				case Waktu.ASAR:
					views.setTextColor(R.id.asarW, Color.parseColor("#c5ed4e"));
					break;
					
				case Waktu.MAGHRIB:
					views.setTextColor(R.id.maghribW, Color.parseColor("#c5ed4e"));	
					break;	
					
				case Waktu.ISYAK:
					views.setTextColor(R.id.isyakW, Color.parseColor("#c5ed4e"));		
					break;
					
				default:
					break;
				}
			
			views.setTextViewText(R.id.text1, errorText);
			
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
			
		} 
		
		else{
			// No Data branch: times keep the layout's text and the title and date keep its colors.
			views.setTextViewText(R.id.todayW, "No Data");
			
			if (isDefault) {
				views.setTextViewText(R.id.TitleW, zone.getName());
			} else {
				views.setTextViewText(R.id.TitleW, zone.getName()+" ★");
			}
		}
		return views;
		
	}

	/**
	 * Reads the hijriFix preference, stored as a string, and parses it after trimming: " 1 " gives
	 * 1 and "-1" gives -1, while a non-numeric or empty string gives 0. It is reached only on the
	 * pre-N Hijri path.
	 */
	private int hijriFix () {
		SharedPreferences prefx = PreferenceManager.getDefaultSharedPreferences(context);
		int fix = 0;
		try {
			fix = Integer.parseInt(prefx.getString("hijriFix", "0").trim());
		}catch (NumberFormatException nfe) {
			//leaves the fix at 0
		}
		return fix;
	}

}
