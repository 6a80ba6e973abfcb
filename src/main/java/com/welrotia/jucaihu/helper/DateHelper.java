/*
 * Converts between Date values and the strings used elsewhere: yyyy-MM-dd days, yyyyMM months and
 * yyyy-MM-dd HH:mm:ss timestamps. Each method builds its own SimpleDateFormat with the default
 * time zone and locale, except getNowUTCString. Errors are swallowed: most string methods then
 * return an empty string, while deFormatDate and getMaxDayOfMonth fall back to the current date.
 */
package com.welrotia.jucaihu.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class DateHelper {

	/**
	 * Gives the short weekday name, in the default locale, for a yyyy-MM-dd string.
	 */
	public static String getWeekday(String date){
		
		String ret;
        Date d = null; 

        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd"); 
        SimpleDateFormat sdw=new SimpleDateFormat("E"); 
        try { 
               d=sd.parse(date); 
        } catch (ParseException e) { 
       
               e.printStackTrace(); 
               // A date that is not year-month-day has no weekday to show.
               return "";
        } 
             ret = sdw.format(d);
	       
	        return ret; 
	}
	
	/**
	 * Shifts a yyyy-MM-dd date by dif days through Calendar.add, so months and years roll over:
	 * one day after a month's last day is the next month's first, and a negative dif moves back.
	 * Unparsable input gives an empty string.
	 */
	public static String getNewDay(String strDate, int dif) {
		String dateFormat = "yyyy-MM-dd";
		String newDate = "";
		try {
			Calendar gc = GregorianCalendar
			.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date date = sdf.parse(strDate);
			gc.setTime(date);
			gc.add(Calendar.DATE, dif);
			date = gc.getTime();
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}
	
	public static String formatDateTime(Date date) {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		String newDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}
	
	public static String getDate(){
	    Date date = new Date();
		return formatDate(date);
	}
	public static String formatDate(Date date) {
		String dateFormat = "yyyy-MM-dd";
		String newDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}
	
	/**
	 * On a parse failure the current time is returned, so a caller cannot tell bad input from
	 * today.
	 */
	public static Date deFormatDate(String s) {
		Date date = new Date();
		String dateformat = "yyyy-MM-dd";
		try {
			SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);
			date = dateSimpleDateFormat.parse(s);
		} catch (Exception e) {
		}
		return date;
	}
	
	
	
	/**
	 * The full weekday name follows two spaces, in parentheses, in the default locale.
	 */
	public static String getDateWithWeekday() {
		Date date = new Date();
		String dateFormat = "yyyy/MM/dd  (EEEE)";
		String newDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}


	public static String getYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public static String getMonth(){
		Date date = new Date();
		String dateFormat = "yyyyMM";
		String newDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}
	
	
	/**
	 * The current month moved by dif months, as yyyyMM; -1 gives the previous month, and the year
	 * changes when the shift crosses a year end.
	 */
	public static String getMonth(int dif) {
		String dateFormat = "yyyyMM";
		String newDate = "";
		try {
			Calendar gc = GregorianCalendar
					.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date date = new Date();
			gc.setTime(date);
			gc.add(Calendar.MONTH, dif);
			date = gc.getTime();
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}

	/**
	 * Reduces a yyyy-MM-dd string to yyyyMM, or to an empty string if it does not parse.
	 */
	public static String formatMonth(String strDate) {
		String dateformat = "yyyy-MM-dd";
		String dateFormat = "yyyyMM";
		String newDate = "";
		try {
			SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);
			Date date = dateSimpleDateFormat.parse(strDate);
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			newDate = sdf.format(date);
		} catch (Exception e) {
		}
		return newDate;
	}
	public static String getNowString(){
		return DateHelper.formatDateTime(new Date());
	}	
	
	/**
	 * The formatter's calendar uses a zero-offset zone, so the fields show UTC rather than device
	 * time.
	 */
	public static String getNowUTCString(){
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));

		format.setCalendar(cal);

		return format.format(new Date());
	}
	/**
	 * Moves week*7 days from now, then sets the weekday (a Calendar constant such as
	 * Calendar.MONDAY) within that week. Which week that is follows the locale's first day of
	 * week, so week 0 may give a date before or after today.
	 */
	public static String getDateOfLastWeekday(int week, int weekday){
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DATE, week*7);   
	    cal.set(Calendar.DAY_OF_WEEK, weekday);
	    
	    
	    return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
	
	/**
	 * Days in a yyyyMM month via getActualMaximum; a leap-year February gives 29. Unparsable input
	 * falls back to the current month.
	 */
	public static int getMaxDayOfMonth(String YYYYMM){
		 String strDate = YYYYMM;
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
	        Calendar calendar = new GregorianCalendar();
	        Date date;
	        try {
	            date = sdf.parse(strDate);
	        } catch (ParseException e) {
	            date = new Date();
	        }
	        calendar.setTime(date);
	        int lastDay = calendar.getActualMaximum(Calendar.DATE);
	      return  lastDay;
	}
}
