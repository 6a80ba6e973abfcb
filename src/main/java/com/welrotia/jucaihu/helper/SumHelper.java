/*
 * Turns a period code into the total expense for that period as a display string. getSummary
 * builds a WHERE condition from TODAY, YESTERDAY, WEEK or MONTH, sums amount over expense rows of
 * tbl_bill, makes the total non-negative and formats it through NumberHelper.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public class SumHelper {
	public static String getSummary(Context context, int date) {
		String condition = "";
		switch (date) {
			case TODAY:
				{
					String day = DateHelper.getDate();
					condition = " date='" + day + "'";
				}
				break;
			case YESTERDAY:
				{
					String day = DateHelper.getNewDay(DateHelper.getDate(),-1);
					condition = " date='" + day + "'";
				}
				break;
			case WEEK:
				{
					String firstDayOfWeek, lastDayOfWeek;
					//Get today is in this week 
					Calendar c = Calendar.getInstance();
					c.setTime(new Date(System.currentTimeMillis()));
					// Sunday takes its own pair of offsets for the Monday and Sunday bounds, one
					// lower than on other days.
					if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
					{
						firstDayOfWeek = DateHelper.getDateOfLastWeekday(-1, Calendar.MONDAY);
						lastDayOfWeek = DateHelper.getDateOfLastWeekday(0, Calendar.SUNDAY);
					}
					else
					{
						firstDayOfWeek = DateHelper.getDateOfLastWeekday(0, Calendar.MONDAY);
						lastDayOfWeek = DateHelper.getDateOfLastWeekday(1, Calendar.SUNDAY);							
					}
					condition = " date>='" + firstDayOfWeek + "' and date<='" + lastDayOfWeek + "'"; 
				}
				break;
			case MONTH:
				{
					String month = DateHelper.getMonth();
					// Month filters on the month column rather than a date range.
					condition = " month='" + month + "'";
				}
				break;
			default:
		}
		
		DatabaseHelper database = new DatabaseHelper(context);
		SQLiteDatabase db = database.getReadableDatabase();
		// SQLite's total() returns 0.0 instead of NULL when no rows match, so an empty period
		// yields "0.0".
		String sql = "select total(amount) from tbl_bill where " + condition + " and kind = 'expense'";
		Cursor cursor = db.rawQuery(sql, null);
		Double sum = 0.0;
		if (cursor.moveToFirst())
		{
			sum = cursor.getDouble(0);
		}
		cursor.close();
		// Makes the sum non-negative whatever its sign: -42.5 becomes 42.5, shown as "42.5".
		sum = Math.abs(sum);
		// The cursor is closed before the database and its helper.
		db.close();
		database.close();
		
		String sumString = NumberHelper.formatDecimal(sum);
		return sumString;
	}
	
	/**
	 * Period codes accepted by getSummary.
	 */
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;
	public static final int WEEK = 2;
	public static final int MONTH = 3;
}
