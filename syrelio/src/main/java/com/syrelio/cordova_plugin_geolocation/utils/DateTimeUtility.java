package com.syrelio.cordova_plugin_geolocation.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers on epoch milliseconds. Calendar and SimpleDateFormat use the device's default
 * time zone, so day boundaries are local.
 */
public class DateTimeUtility {
	
	/**
	 * 60 * 1000 = 60000 ms. Multiply it for longer spans, e.g. 5 * ONE_MINUTE = 300000.
	 */
	public static final long ONE_MINUTE = 60 * 1000;
	
	
	/**
	 * Compares calendar days only. Returns 0 for the same day, -1 if date1's day is earlier, 1 if
	 * later, and 2 if either value is zero or negative.
	 */
	public static int compareDate(long date1, long date2) {
		
		if(date1 > 0 && date2 > 0) {
			Calendar today = DateTimeUtility.nullifyTime(date1);
			Calendar firstDate = DateTimeUtility.nullifyTime(date2);

			if (today != null && firstDate != null) {
				if (today.equals(firstDate)) {
					return 0; // Date are same
				}
				
	
				if (today.before(firstDate)) {
					return -1; // Old date
				}

				if (today.after(firstDate)) {
					return 1; // New day
				}
			}
		}
		// Reached only for non-positive input, so callers must check for 2 separately.
		return 2;
	}
	
	
	// ##### USED COMPARETO() TO CHECK BIGGER DATE.
		public static int compareDates(long firstDate, long secondDate) {
			// Compares full instants, not days. Two times on the same day still give -1 or 1.
			Date date1 = new Date(firstDate);
			Date date2 = new Date(secondDate);
			return date1.compareTo(date2);
			
		}
		
		
		public static Date getDate(long time) {
			return new Date(time);
		}
		
		
		/**
		 * 
		 * @param dateTimeInMillis current time in milli-sec
		 * @param format date time format
		 * @return Date and Time formatted into provided formatter 
		 * 
		 */
		public static String getDateTimeInFormat(long dateTimeInMillis, String format) {
			// Stays null when the pattern is rejected, so callers get null, not an exception.
			String formattedDate = null;
			try {
		        SimpleDateFormat formatter = new SimpleDateFormat(format); 
		        formattedDate = formatter.format(dateTimeInMillis);
			}catch(Exception exception){
				exception.printStackTrace();
			}
		    return formattedDate;
		}
		
		
		public static long getDateTimeInLong(String dateTime, String format){
			// Stays -1 when parsing fails or either argument is null, because the exception is
			// caught.
			long dateTimeInLong = -1;
			try{
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				Date mDate = sdf.parse(dateTime);
				dateTimeInLong = mDate.getTime();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return dateTimeInLong;
		}
		
		
		/**
		 * 
		 * @param minute number of minutes
		 * @return Total milliseconds of provided minutes
		 */
		public static long getMilliseconds(int minute) {
			// The product is computed in int before widening to long, so minute must stay below
			// 35792. Example: 5 gives 300000.
			return minute * 60 * 1000;
		}
		
		/**
		 * 
		 * @param firstDate first date
		 * @param secondDate second date intended to be more than {@code firstDate}
		 * @return number of days between provided parameters
		 */
		public static long getNoOfDaysBetween2Dates(Date firstDate, Date secondDate){
			// -1 is returned only if a Date is null. Argument order does not matter, because of
			// the absolute value.
			long noOfDays = -1;
			try{
				noOfDays = Math.abs(secondDate.getTime() - firstDate.getTime());
				// Whole elapsed 24-hour periods, truncated. Example: 36 hours gives 1.
				noOfDays = noOfDays/ (1000 * 60 * 60 * 24);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return noOfDays;
		}
		
		
		
		/**
		 * 
		 * @param date1
		 * @param date2
		 * @return smaller date
		 */
		public static long getSmallerTimestamp(long date1, long date2) {
			Date firstDate = new Date(date1);
			Date secondDate = new Date(date2);
			
			int result = firstDate.compareTo(secondDate);
			
			// If first and second dates are same they return 0
			if(result != 0){
				// If Second date is greater then first date will be negative and vice-versa
				if(result > 0)
					return date2;
				else if (result < 0)
					return date1;
			}
			// Equal instants fall through here and return date1.
			return date1;
		}
		
		/**
	     * 
	     * @param time time must be in the HH:mm format  
	     * @return time in milliseconds
	     */
	    public static long getTimeInMillis(String time){
	    	// Starts from the current instant, so the result is today, and the current seconds and
	    	// milliseconds are kept. Example: "09:30" gives today 09:30:ss.mmm.
	    	Calendar calendar = Calendar.getInstance();
	    	if(time != null) {
		    	String[] timeInArray = time.split(":");
		    	// Input without exactly one colon leaves the current time unchanged. A non-numeric
		    	// part throws NumberFormatException to the caller.
		    	if(timeInArray != null && timeInArray.length == 2){
		    		if(timeInArray[0] != null)
		    			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeInArray[0]));
		    		if(timeInArray[1] != null)
		    			calendar.set(Calendar.MINUTE, Integer.parseInt(timeInArray[1]));
		    	}
	    	}
	    	return calendar.getTimeInMillis();
	    }
	    
	    /**
	     * 
	     * @param firstDate
	     * @param secondDate
	     * @return date of {@code firstDate} with the time of day of {@code secondDate}
	     */
	    public static long getUpdatedDate(long firstDate, long secondDate){
	    	// Returns -1 if either value is zero or negative. The time of day is carried through
	    	// the 12-hour HOUR and AM_PM fields.
	    	if(firstDate > 0 && secondDate > 0){
	    		Calendar calendar = Calendar.getInstance();
	    		calendar.setTimeInMillis(secondDate);
	    		
	    		Calendar updatedCalendar = Calendar.getInstance();
	    		updatedCalendar.setTimeInMillis(firstDate);
	    		
	    		/*
	    		 * Update hour, minutes, second, millisecond and AM/PM to second date. 
	    		 * so the updated calendar has both dates values.
	    		 */
	    		updatedCalendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
	    		updatedCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
	    		updatedCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
	    		updatedCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
	    		updatedCalendar.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
	    		
	    		return updatedCalendar.getTimeInMillis();
	    	}
	    	else
	    		return -1;
	    	
	    }
	    
	    /**
	     * 
	     * @param dateTime1
	     * @param dateTime2
	     * @return true if both dates are the same, false otherwise.
	     */
	    public static boolean isDateSame(long dateTime1, long dateTime2) {
	    	// Equal "dd/MM/yyyy" strings mean the same local day. Any exception gives false.
	    	try{
	    		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		        String firstDate = formatter.format(dateTime1);
		        String secondDate = formatter.format(dateTime2);
		        
		        if((firstDate != null && secondDate != null) && (!firstDate.equals("") && !secondDate.equals("")) &&
		        		firstDate.equals(secondDate))
		        	return true;
		        else
		        	return false;
	    	}catch(Exception exception){
	    		exception.printStackTrace();
	    	}
	    	return false;
	    }

	    /**
	     * 
	     * @param firstDate
	     * @param secondDate
	     * @return true if both dates are the same, false otherwise.
	     */
	    public static boolean isDateSame(Date firstDate, Date secondDate) {
	    	// A null Date makes format throw, which is caught and gives false.
	    	try{
	    		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

	        	String day1 = formatter.format(firstDate);
		        String day2 = formatter.format(secondDate);
		        
		        if((day1 != null && day2 != null) && (!day1.equals("") && !day2.equals("")) &&
		        		day1.equals(day2)){
		        	return true;
		        }else{
		        	return false;
		        }
	    	}catch(Exception exception){
	    		exception.printStackTrace();
	    	}
	    	return false;
	    }

	    
	    /**
	     * True when the instants are at least timeDiff ms apart, in either order. Example: 10:00
	     * and 10:05 with 5 * ONE_MINUTE gives true.
	     */
	    public static boolean isLeastTimeDifferenceValid(long dateTime1, long dateTime2, long timeDiff) {
	    	try{
	    		if(Math.abs(dateTime1 - dateTime2) >= timeDiff)
	    			return true;
	    		else
	    			return false;
	    	}catch(Exception exception){
	    		exception.printStackTrace();
	    	}
	    	return false;
	    }

	    
	    /**
		 * Use this method when only the date matters, not the time.
		 * 
		 * @param todaysDate time in milliseconds
		 * @return calendar with the time of day (hour/min/sec) cleared, or null if {@code todaysDate} is not positive
		 */

		public static Calendar nullifyTime(long todaysDate) {

			// Stays null for zero or negative input. compareDate relies on this.
			Calendar newdate = null;

			if(todaysDate>0){
				newdate = Calendar.getInstance();
				newdate.setTimeInMillis(todaysDate);
				// set time to zero
				newdate.set(Calendar.HOUR, 0);
				newdate.set(Calendar.MINUTE, 0);
				newdate.set(Calendar.SECOND, 0);
				newdate.set(Calendar.MILLISECOND, 0);
				newdate.set(Calendar.AM_PM, 0); // set to AM
			}
			return newdate;
		}

		
}
