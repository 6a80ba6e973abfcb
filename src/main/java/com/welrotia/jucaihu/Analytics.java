/*
 * Shows one analytics table built from the intent's "kind", "condition" and "rows" extras, as sent
 * by AnalyticsList. AnalyticsHelper.getData turns them into maps keyed name, amount and percent,
 * which a SimpleAdapter binds to the three text views of each list row.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welrotia.jucaihu.helper.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Analytics extends Activity {
	
	/**
	 * Kind values that AnalyticsList puts in the "kind" extra to choose how results are grouped.
	 */
	public static String EXPENSE = "expense";
	public static String INCOME = "income";
	public static String ACCOUNT = "account";
	public static String BORROWER = "borrower";
	public static String DAY = "day";
	public static String MONTH = "month";
	public static String YEAR = "year";
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_analytics);

        Bundle bundle = getIntent().getExtras();

        // The bundle is read with no null check, so the activity must be started with these
        // extras.
        String kind = bundle.getString("kind");
        String condition = bundle.getString("condition");
        ArrayList<String> rows = bundle.getStringArrayList("rows");
        
        ListView lvAnalytics = (ListView) findViewById(R.id.lv_analytics);
        
        ArrayList<HashMap<String, Object>> data = AnalyticsHelper.getData(this
        		, "", kind, condition, rows); 
       
        SimpleAdapter listitemAdapter = new SimpleAdapter(this
				, data
        		, R.layout.act_analytics_item
        		, new String[]{"name", "amount", "percent"}  
				, new int[]{R.id.tv_name, R.id.tv_amount, R.id.tv_percent}
        		);
        
        // set data
        lvAnalytics.setAdapter(listitemAdapter);
        
    }
	

}
