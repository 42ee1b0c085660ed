/*
 * Turns dates into display strings whose layout is chosen by a numeric format code from 0 to 10,
 * and converts the stored form "dd MM, yyyy, HH:mm:ss.SSS " to and from Date and epoch
 * milliseconds. Every method builds a new SimpleDateFormat from a pattern only, so results follow
 * the default locale and time zone. Parse methods return a fallback value instead of throwing: 0
 * for the millisecond variants, and null or the current time for parseDateTime.
 */
package app.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	public static DateFormatter instance;

	/**
	 * Codes 0 to 10 set the field order and separator, and any other code keeps the MM/dd/yyyy
	 * pattern set before the switch. Codes 9 and 10 use MMM, a short month name in the default
	 * locale, instead of a number.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, int dateFormat) {
		String pattern = "MM/dd/yyyy";

		switch (dateFormat) {
			case 0:
				pattern = "yyyy-MM-dd";
				break;
			case 1:
				pattern = "dd-MM-yyyy";
				break;
			case 2:
				pattern = "MM-dd-yyyy";
				break;
			case 3:
				pattern = "yyyy/MM/dd";
				break;
			case 4:
				pattern = "dd/MM/yyyy";
				break;
			case 5:
				pattern = "MM/dd/yyyy";
				break;  // same as default
			case 6:
				pattern = "yyyy.MM.dd";
				break;
			case 7:
				pattern = "dd.MM.yyyy";
				break;
			case 8:
				pattern = "MM.dd.yyyy";
				break;
			case 9:
				pattern = "MMM dd, yyyy";
				break;
			case 10:
				pattern = "dd MMM yyyy";
				break;
		}

		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		return fmt.format(date);
	}


	public static DateFormatter getInstance() {
		if (instance == null) {
			instance = new DateFormatter();
		}

	      return instance;
	}

	/**
	 * Drops the year from the formatDate layout for the same code; codes 3 and 5 and any unknown
	 * code reach the default and give MM/dd, so the initial MM.dd is always replaced.
	 */
	@SuppressLint("SimpleDateFormat")
	public String formatShortDate(Date date, int dateFormat) {
		String pattern = "MM.dd";

		switch (dateFormat) {
			case 5:
			default:
				pattern = "MM/dd";
				break; // same as default
			case 0:
			case 2:
				pattern = "MM-dd";
				break;
			case 6:
			case 8:
				pattern = "MM.dd";
				break;
			case 1:
				pattern = "dd-MM";
				break;
			case 4:
				pattern = "dd/MM";
				break;
			case 7:
				pattern = "dd.MM";
				break;
			case 9:
				pattern = "MMM dd";
				break;
			case 10:
				pattern = "dd MMM";
				break;

		}

		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		return fmt.format(date);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatDateTime(Date date) {
		String dateToString;
		// The trailing space is part of the stored form, and parseDateTime and formatTimestamp use
		// the same pattern, so their strings match this output.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM, yyyy, HH:mm:ss.SSS " );
	    try{
	    	dateToString =formatter.format(date);
	    } catch (Exception e) {
			AppLog.logDebug("dateToString:" + date.toString());
			dateToString="";
	    }
		return dateToString;	
	}
	
	@SuppressLint("SimpleDateFormat")
	public  Date parseDateTime(String timestamp) {
//		dd MM, yyyy, HH:mm:ss.SSS
		Date date;
		// Null or empty input yields the current time, while text that fails to parse yields null,
		// so callers must handle both.
		if (timestamp!=null && !"".equals(timestamp)){
			SimpleDateFormat fmt = new SimpleDateFormat("dd MM, yyyy, HH:mm:ss.SSS " );
		    try
		    {
		    	date=fmt.parse(timestamp);
		    	
		    }
		    catch (Exception ex)
		    {
		    	date=null;
		    	ex.printStackTrace();
		    }
		} else {
			date = new Date();
		}
		return date;
	}
	
	@SuppressLint("SimpleDateFormat")
	public long parseDateTimeMillis(String timestamp) {
		long millis;
		Date date;
		if (timestamp!=null && !"".equals(timestamp)){
			// This pattern has no trailing space, which still works because
			// DateFormat.parse(String) stops after the last pattern field and ignores leftover
			// text.
			SimpleDateFormat fmt = new SimpleDateFormat("dd MM, yyyy, HH:mm:ss.SSS" );
		    try
		    {
		    	date=fmt.parse(timestamp);
				if (date != null) {
					millis = date.getTime();
				} else {
					millis = 0;
				}
		    	
		    }
		    catch (Exception ex)
		    {
		    	millis=0;
		    	ex.printStackTrace();
		    }
		} else {
			millis = 0;
		}
		return millis;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatMonthYear(Date date, int dateFormat) {
		String pattern = "MM.yyyy";

		switch (dateFormat) {
			case 0:
				pattern = "yyyy-MM";
				break;
			case 1:
				pattern = "MM-yyyy";
				break;
			case 2:
				pattern = "MM-yyyy";
				break;
			case 3:
				pattern = "yyyy/MM";
				break;
			case 4:
				pattern = "MM/yyyy";
				break;
			case 5:
				pattern = "MM/yyyy";
				break;  // same as default
			case 6:
				pattern = "yyyy.MM";
				break;
			case 7:
				pattern = "MM.yyyy";
				break;
			case 8:
				pattern = "MM.yyyy";
				break;
			case 9:
				pattern = "MMM, yyyy";
				break;
			case 10:
				pattern = "MMM yyyy";
				break;
			default:
				pattern = "MM/yyyy";
				break;
		}

		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		return fmt.format(date);
	}
	
	@SuppressLint("SimpleDateFormat")
	public long parseDateTimeMinutes(String timestamp) {
		long millis;
		Date date;
		if (timestamp!=null && !"".equals(timestamp)){
			// The pattern stops at minutes, so the result carries no seconds; the value is
			// milliseconds since the epoch, not a count of minutes.
			SimpleDateFormat fmt = new SimpleDateFormat("dd MM, yyyy, HH:mm " );
		    try
		    {
		    	date=fmt.parse(timestamp);
				if (date != null) {
					millis = date.getTime();
				} else {
					millis = 0;
				}
		    	
		    }
		    catch (Exception ex)
		    {
		    	millis=0;
		    	ex.printStackTrace();
		    }
		} else {
			millis = 0;
		}
		return millis;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatTimestamp(long millis) {
		String timestamp;
		// Zero is treated as no time and gives null rather than a string for the start of the
		// epoch.
		if (millis != 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd MM, yyyy, HH:mm:ss.SSS " ); 
			timestamp =formatter.format(new Date(millis));	
		} else {
			timestamp = null;
		}
		return timestamp;
	}
	
	@SuppressLint("SimpleDateFormat")
	public long parseDateTimeSeconds(String timestamp) {
		long millis;
		Date date;
		if (timestamp!=null && !"".equals(timestamp)){
			// Reads up to seconds; the .SSS part of a stored string is left over and ignored, so
			// the result has whole-second precision.
			SimpleDateFormat fmt = new SimpleDateFormat("dd MM, yyyy, HH:mm:ss" );
		    try
		    {
		    	date=fmt.parse(timestamp);
				if (date != null) {
					millis = date.getTime();
				} else {
					millis = 0;
				}
		    	
		    }
		    catch (Exception ex)
		    {
		    	millis=0;
		    	ex.printStackTrace();
		    }
		} else {
			millis = 0;
		}
		return millis;
	}
	
	/** The calendar day of a time, as year * 1000 + day of the year, to tell whether two times share a day. */
	public int dayOfMillis(long millis) {
		// Example: day 40 of a year Y gives Y*1000+40, and the last day of Y-1 gives
		// (Y-1)*1000+365 or +366, so the values sort in day order across years; the default time
		// zone decides where a day starts.
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(java.util.Calendar.YEAR) * 1000 + calendar.get(java.util.Calendar.DAY_OF_YEAR);
	}

	/** The calendar day of a stored date (see dayOfMillis); an empty or unreadable one is day 0 of 1970. */
	public int dayOfDate(String timestamp) {
		return dayOfMillis(parseDateTimeMillis(timestamp));
	}

	@SuppressLint("SimpleDateFormat")
	public long millisToMinutes(long millis) {
		long minutes;
		if (millis != 0) {
			// Integer division truncates toward zero, so 119999 ms gives 1 and -90000 ms gives -1.
			minutes=millis/60/1000;	
		} else {
			minutes = 0;
		}
		return minutes;
	}
}
