/*
 * Sums bills per group and works out each group's share of the grand total. getData seeds one row
 * per requested key and runs the grouped query built by getSql. It copies each group's sum into
 * the row whose key matches, then computes percentages and asks getName for display names.
 * Transfers are never summed.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrotia.jucaihu.Analytics;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsHelper {
	
	/**
	 * Returns one map per entry of rows, in the same order, with keys name, amount and percent;
	 * keys with no bills keep amount "0" and percent "0%". The database is opened and closed
	 * within this call.
	 */
	public static ArrayList<HashMap<String, Object>> getData(Context ct, String type, String kind, String condition,
			 ArrayList<String> rows){
		
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		DatabaseHelper dbHelper;
		SQLiteDatabase db;
		
		String sql;
		Cursor cursor;
		
		for(String cata : rows){
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("name", cata);
			data.put("amount", "0");
			data.put("percent", "0%");
			
			ret.add(data);
			
		}
		dbHelper = new DatabaseHelper(ct);
		db = dbHelper.getReadableDatabase();
		
		sql =  getSql(kind, condition);
		 cursor = db.rawQuery(sql, null);
		 double total = 0;
	        while (cursor.moveToNext()) {
	        	
	        	HashMap<String, Object> data = new HashMap<String, Object>();
	        	
	        	for(HashMap<String, Object> item: ret){
	        		Log.e("name",item.get("name").toString());
	        		Log.e("id", cursor.getString(0));
	        		// Keys are compared with hyphens removed, so a key written with them matches
	        		// the same key written without. A group matching no row is written into a
	        		// throwaway map, so its sum adds to total but appears in no row.
	        		if(item.get("name").toString().replace("-","").equals(cursor.getString(0).replace("-",""))){
	        			data = item;
	        			break;
	        		}
	        		
	        	}
	        	data.put("amount", NumberHelper.formatDecimal(cursor.getFloat(1)));
	        	
	        	total += cursor.getFloat(1);
	        }
	        cursor.close();
	        db.close();
	        dbHelper.close();
	        
	        for(HashMap<String, Object> item: ret){
	        	// With nothing summed every share is 0%, which also avoids a division by zero.
	        	if(total==0){
	        		item.put("percent","0%");
	        	}else{
	        		float percentage = Math.abs(Float.valueOf(item.get("amount").toString()));
	        		// Rounds to two decimals against the absolute total: amount 25 of total 200
	        		// gives round(10000*25/200) = 1250, then 12.5, stored as "12.5%". The
	        		// formatted amount must parse back as a float.
	        		percentage = Math.round(10000 * percentage / Math.abs(total)) /100.0f;
	        		
	        		item.put("percent", percentage + "%");	
	        	}
	        	item.put("name", getName(ct, kind,item.get("name").toString()));
	        	
	        	
	        }
        
	        
		
		return ret;
	}
	
	/**
	 * Maps a category, account or borrower id to its name, giving an empty string when no record
	 * has that id; for other types, such as day or month groupings, the key is returned unchanged.
	 */
	private static String getName(Context ct, String type, String name){
		
		String ret = name;
		
		Category category;
		Account account;
		Borrower borrower;
		
		if(type.equals(Analytics.EXPENSE) || type.equals(Analytics.INCOME)){
			category = Category.getById(ct, name);
			if(category==null){
				ret = "";
			}else{
				ret = category.getName();
			}
			
		}else if(type.equals(Analytics.ACCOUNT)){
			account = Account.getById(ct, name);
			if(account==null){
				ret = "";
			}else{
				ret = account.getName();
			}
			
		}else if(type.equals(Analytics.BORROWER)){
			borrower = Borrower.getById(ct, name);
			if(borrower==null){
				ret = "";
			}else{
				ret = borrower.getName();
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Picks the grouping column and a kind filter for the report type; a non-empty condition
	 * replaces the always-true 1=1. An expense report with no condition becomes SELECT
	 * category_id, total( amount) FROM tbl_bill where 1=1  and kind = 'expense' and kind <>
	 * 'transfer' GROUP BY category_id.
	 */
	private static String getSql(String type, String condition){
		
		String baseID = "";
		String kind  = "";
    	if(type.equals(Analytics.EXPENSE)){
    		baseID = "category_id";
    		kind = " and kind = 'expense'";
    	}else if(type.equals(Analytics.INCOME)){
    		baseID = "category_id";
    		kind = " and kind = 'income'";
    	}else if(type.equals(Analytics.ACCOUNT)){
    		baseID = "account_id";
    	}else if(type.equals(Analytics.BORROWER)){
    		baseID = "borrower_id";
    		kind = " and ( kind = 'borrow' or kind = 'lend' or kind = 'refund' or kind = 'repay' )";
    	}else if(type.equals(Analytics.DAY)){
    		baseID = "date";
    	}else if(type.equals(Analytics.MONTH)){
    		baseID = "month";
    	}else if(type.equals(Analytics.YEAR)){
    		baseID = "substr(month,1,4)";
    	}
		
		String sql = "SELECT " + baseID + ", total( amount) FROM tbl_bill";
	       
        if(condition.length()>0){
        	sql = sql + " where "+ condition+ kind;
        }else{
        	sql = sql + " where 1=1 " + kind;
        }
        sql = sql +" and kind <> 'transfer'";
        sql = sql + " GROUP BY " + baseID;
       
        return sql;
	}
	

}
