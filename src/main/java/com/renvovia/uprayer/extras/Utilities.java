/*
 * Manages a per-zone, per-month data cache on external storage: it checks whether a month's file
 * exists, downloads it from a web service, and validates the saved JSON against the calendar,
 * deleting bad downloads. It also offers HTTP stream retrieval, image download into a Drawable and
 * random string generation. Folder paths are instance fields computed from the external storage
 * directory when an instance is created, so the file methods need an instance. The nested Mirror
 * class carries the same constants with a different data endpoint.
 */
package com.renvovia.uprayer.extras;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import talvoto.Waktu;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utilities {
    public static class Mirror {

        public static final String LOG = "MySolat";
      public static final String PREFS = "MainPrefs";
      
      public static final String MAIN_FOLDER_NAME = "mysolat";
      public static final String DATA_FOLDER_NAME = "data";
      public static final String DATA_URL = "http://mirror.zone-times.example/data?zone=";
      public final File SD = Environment.getExternalStorageDirectory();
      public final File MAIN_FOLDER = new File(SD.getAbsolutePath()
              + File.separator + MAIN_FOLDER_NAME);
      public final File DATA_FOLDER = new File(SD.getAbsolutePath()
              + File.separator + MAIN_FOLDER_NAME + File.separator + DATA_FOLDER_NAME);

    }
	
	public static final String LOG = "MySolat";
	public static final String PREFS = "MainPrefs";

	public static final String MAIN_FOLDER_NAME = "mysolat";
	public static final String DATA_FOLDER_NAME = "data";
	public static final String DATA_URL = "http://api.zone-times.example/json.php?zone=";

	/**
	 * Resolved when the instance is constructed; the folders are not created here.
	 */
	public final File SD = Environment.getExternalStorageDirectory();
	public final File MAIN_FOLDER = new File(SD.getAbsolutePath()
			+ File.separator + MAIN_FOLDER_NAME);
	public final File DATA_FOLDER = new File(SD.getAbsolutePath()
			+ File.separator + MAIN_FOLDER_NAME + File.separator + DATA_FOLDER_NAME);
        public Mirror mirror;
        public Mirror backupMirror;
	
	/**
	 * Looks for a file named code_month in DATA_FOLDER, so code "X1" and month 3 give data/X1_3; a
	 * directory with that name does not count.
	 */
	public boolean haveData(String code, int month)
	{
	    File f = new File(DATA_FOLDER, "/" + code + "_" + month);
	    Log.i("Checking", f.getAbsolutePath());
	    return f.exists() && f.isFile();
	}
	
	/**
	 * Each position is an independent uniform pick from characters, so repeats are allowed. A
	 * length of 0 yields an empty string, and an empty characters string fails on nextInt(0)
	 * whenever length is above 0.
	 */
	public static String generateString(Random rng, String characters, int length)
	{
	    char[] text = new char[length];
	    for (int i = 0; i < length; i++)
	    {
	        text[i] = characters.charAt(rng.nextInt(characters.length()));
	    }
	    return new String(text);
	}
	
	/*
	 * Downloading latest json data & save it in local directory
	 * return status:
	 * 0->failed to download
	 * 1->downloaded
	 * 2->downloaded but broken. deleted.
	 */
	public int downloadData(String code, int month, String fileLocation) {
		int status=0;
		// month is 1-based, matching the Calendar.MONTH+1 comparison below.
		String request = DATA_URL + code + "&month=" + month;
		Log.i("Request", request);
		try {
			URL u = new URL(request);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
			// Only the first line of the response is kept, so the payload must arrive on a single
			// line; an empty response leaves status 0 and writes nothing.
			String line = in.readLine();
			in.close();
			if (line!=null) {
				// fileLocation must contain a '/'; everything before the last one is created as
				// the parent folder.
				String path = fileLocation.substring(0, fileLocation.lastIndexOf("/"));
					File data_path = new File(path);
					data_path.mkdirs();
					File f = new File(fileLocation);
				FileWriter fw = new FileWriter(f);
				fw.append(line);
				fw.flush();
				fw.close();

				// The file is read back whole so that validation parses exactly what was saved.
				byte[] buffer = new byte[(int) f.length()];
				BufferedInputStream f2 = new BufferedInputStream(new FileInputStream(f));
				f2.read(buffer);
				f2.close();

				// Parse the saved JSON content and check it has a full month of days
				Gson gson = new Gson();

				int dataDays;
				int calendarDays;
				String checkDate;
				try {
				    Waktu w = gson.fromJson(new String(buffer), Waktu.class);
				    
				    Calendar calC = Calendar.getInstance();
				    // Calendar months are 0-based. The day is set to 1 before the month so that a
				    // date such as the 31st does not roll into the next month when the target
				    // month is shorter. The current year is kept.
				    if(calC.get(Calendar.MONTH)+1!=month) {
				    	calC.set(Calendar.DAY_OF_MONTH, 1);
				    	calC.set(Calendar.MONTH, month-1);
				    }
				    
				    calendarDays = calC.getActualMaximum(Calendar.DAY_OF_MONTH);
				    
				    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				    checkDate = dateFormat.format(calC.getTime());
				    
				    dataDays = w.data.size();
				    
				    Log.i("DATACHECK", "data days:"+dataDays+" should days:"+calendarDays+" from "+checkDate+" month:"+month+","+calC.get(Calendar.MONTH));
				    // A valid file holds one entry more than the month has days, so a 30-day month
				    // needs 31 entries.
				    if(calendarDays+1!=dataDays){
				    	Log.i("DATACHECK", "data broken");
				    	f.delete();
						status=2;
				    }
				    else{
				    	Log.i("DATACHECK", "data is right");
						status=1;
				    }
				} catch (Exception e) {
			    	// Any parse failure, including a missing data list, counts as broken and
			    	// removes the file.
			    	Log.i("DATACHECK", "data broken");
			    	f.delete();
					status=2;
			    }
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			status=0;
		} catch (IOException e) {
			e.printStackTrace();
			status=0;
		}
        return status;
	}
	
	/**
	 * Returns the raw body of a 200 response for the caller to read and close. Any other status
	 * returns null; an IOException aborts the request and also returns null.
	 */
	public InputStream retrieveStream(String url) {
	     
	    DefaultHttpClient client = new DefaultHttpClient(); 
	     
	    HttpGet getRequest = new HttpGet(url);
	     
	    try {
	 
	       HttpResponse getResponse = client.execute(getRequest);
	       final int statusCode = getResponse.getStatusLine().getStatusCode();
	        
	        if (statusCode != HttpStatus.SC_OK) { 
	          Log.w(getClass().getSimpleName(), "Error " + statusCode + " for URL " + url); 
	          return null;
	        }
	        
	        HttpEntity getResponseEntity = getResponse.getEntity();
	        return getResponseEntity.getContent();
	         
	    } 
	    catch (IOException e) {
	       getRequest.abort();
	       Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
	    }
	     
	    return null;
	  }

	public Drawable ImageOperations(Context ctx, String url, String saveFilename) {
		Drawable d = null;
		try {
			// fetch's result is cast to a stream and decoded into a Drawable; the stream is closed
			// here, and I/O or URL failures return null.
			InputStream is = (InputStream) this.fetch(url);
			d = Drawable.createFromStream(is, "src");
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return d;
	}

	/**
	 * URL.getContent chooses a content handler by the response's content type; an address that is
	 * not a valid URL throws MalformedURLException.
	 */
	public Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		return url.getContent();
	}
}
