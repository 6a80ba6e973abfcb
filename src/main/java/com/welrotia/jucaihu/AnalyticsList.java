/*
 * Offers a two-level menu of reports and launches Analytics with the filter for the tapped entry.
 * A child click maps the group position to a kind and a list of row keys, and the child position
 * to a period condition on the month column. The first four groups share one date filter list,
 * while the day, month and year groups each have their own. Back returns to Main when the screen
 * was opened with the "shortcut" extra, and each resume runs the login check.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.welrotia.jucaihu.control.AnalyticsListAdapter;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.LoginHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsList extends Activity {
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_analytics_list);

        ExpandableListView elvAnalyticsList = (ExpandableListView) findViewById(R.id.elv_analytics_list);
        elvAnalyticsList.setGroupIndicator(null);
        elvAnalyticsList.setIndicatorBounds(275, 290);
        
        // Create parent list
        List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();  
        String[] menuItems = getResources().getStringArray(R.array.analytics_list_analytics_item);
        
        for (int i=0; i<menuItems.length; i++) {
            Map<String, Object> parentData = new HashMap<String, Object>();
            parentData.put("TITLE", menuItems[i]);
            parentList.add(parentData);
        }

        // Create child list 
        List<List<Map<String, Object>>> allChildList = new ArrayList<List<Map<String, Object>>>();
        // Groups are matched to child lists by index, so these seven lists must follow the order
        // of the groups array: four shared date filters, then day, month and year.
        List<Map<String, Object>> childList = getChildList(R.array.analytics_list_date_filter); 
        allChildList.add(childList);
        // others use same childList
        allChildList.add(childList);
        allChildList.add(childList);
        allChildList.add(childList);
        
        // day / month / year
        childList = getChildList(R.array.analytics_list_day_filter); 
        allChildList.add(childList);
        childList = getChildList(R.array.analytics_list_month_filter); 
        allChildList.add(childList);
        childList = getChildList(R.array.analytics_list_year_filter); 
        allChildList.add(childList);
        
        // create adapter
        AnalyticsListAdapter adapter = new AnalyticsListAdapter(
                this, parentList, R.layout.act_analytics_list_group, 
                new String[] {"TITLE"}, new int[] {R.id.name}, allChildList, 
                R.layout.act_analytics_list_item, new String[] {"TITLE"}, new int[] { R.id.name } );

        elvAnalyticsList.setAdapter(adapter);
        
        // Only the first two groups open expanded.
        elvAnalyticsList.expandGroup(0);
        elvAnalyticsList.expandGroup(1);
        
        
        elvAnalyticsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {	

            	ArrayList<String> rows = new ArrayList<String>();
            	String condition = "";
            	String kind = "";
            	String month = "";
            	String year = ""; 
            	
            	// Groups 0 to 3 take their row keys from model ids and their period from the
            	// shared filter: child 0 is this month, 1 is last month and 2 is this year.
            	if (groupPosition < 4) {
            		switch (groupPosition) {
					case 0:
						kind = Analytics.EXPENSE;
						rows = getCategoryRows(Category.getByKind(AnalyticsList.this, "expense"));
						break;
					case 1:
						kind = Analytics.INCOME;
						rows = getCategoryRows(Category.getByKind(AnalyticsList.this, "income"));
						break;
					case 2:
						kind = Analytics.ACCOUNT;
						rows = getAccountRows(Account.getAll(AnalyticsList.this));
						break;
					case 3:
						kind = Analytics.BORROWER;
						rows = getBorrowerRows(Borrower.getAll(AnalyticsList.this));
						break;
					default:
						break;
					}
            		switch (childPosition) {
					case 0:
						month = DateHelper.getMonth();
						condition = " month='" + month + "'";
						break;
					case 1:
						month = DateHelper.getMonth(-1);
						condition = " month='" + month + "'";
						break;
					case 2:
						year = DateHelper.getYear();
						// The year range compares month against the year with 01 and 12 appended,
						// so year Y gives month>=Y01 and month<=Y12.
						condition = " (month>=" + year + "01 and month<=" + year + "12) ";
						break;
					default:
						break;
					}
            		
            	} else if (groupPosition == 4) {
            		kind = Analytics.DAY;
            		switch (childPosition) {
					case 0:
						month = DateHelper.getMonth();
						condition = " month='" + month + "'";
						// Day keys run from the month string with "01" appended up to the month
						// string with its last day appended.
						rows = getDayRows(month + "01", month + DateHelper.getMaxDayOfMonth(month));
						break;
					case 1:
						month = DateHelper.getMonth(-1);
						condition = " month='" + month + "'";
						rows = getDayRows(month + "01", month + DateHelper.getMaxDayOfMonth(month));
						break;
					default:
						break;
					}
            	} else if (groupPosition == 5) {
            		kind = Analytics.MONTH;
            		switch (childPosition) {
					case 0:
						year = DateHelper.getYear();
						condition = " (month>=" + year + "01 and month<=" + year + "12) ";
						// Month keys reuse getDayRows over Y01 to Y12, which gives twelve keys.
						rows = getDayRows(year + "01", year + "12");
						break;
					case 1:
						// Last year is worked out by subtracting one from the parsed current year,
						// then used in the same Y01 to Y12 pattern.
						int theYear = Integer.valueOf(DateHelper.getYear()) - 1;
						condition = " (month>=" + theYear + "01 and month<=" + theYear + "12) ";
						rows = getDayRows(theYear + "01", theYear + "12");
						break;
					default:
						break;
					}
            	} else if (groupPosition == 6) {
            		kind = Analytics.YEAR;
            		String thisYear = DateHelper.getYear().toString();
            		// Year keys run from the fixed start 2005 to the current year, with an empty
            		// condition.
            		rows = getDayRows("2005", thisYear);
            		condition = "";
            	}
            	
            	
            	Intent intent = new Intent(AnalyticsList.this, Analytics.class);
            	Bundle bundle = new Bundle();
    			bundle.putString("kind", kind);
    			bundle.putString("condition", condition);
    			bundle.putStringArrayList("rows", rows);
    			intent.putExtras(bundle);
    			startActivity(intent);
    			return false;
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Bundle bundle = getIntent().getExtras();
    		// Only a start marked with the "shortcut" extra opens Main before closing; otherwise
    		// back works as usual.
    		if (bundle != null && bundle.getBoolean("shortcut", false)) {
    			Intent intent = new Intent(AnalyticsList.this, Main.class);
            	startActivity(intent);
            	finish();
    			return true;
    		} else {
    			return super.onKeyDown(keyCode, event);
    		}
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	LoginHelper.getInstance(this).checkLogin();
    }
    
    /**
     * Builds consecutive integer strings from min to max inclusive. For example, "10" and "12"
     * give "10", "11", "12". Leading zeros are lost, since each value goes back through
     * String.valueOf, and a min above max gives an empty list.
     */
    private ArrayList<String> getDayRows(String minStr, String maxStr) {
    	int min = Integer.parseInt(minStr);
		int max= Integer.parseInt(maxStr);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = min; i <= max; i += 1) {
			rows.add(String.valueOf(i));
		}
    	return rows;
    }
    
    /**
     * Collects ids in list order; the account and borrower helpers below use the same pattern.
     */
    private ArrayList<String> getCategoryRows(List<Category> categorys) {
    	ArrayList<String> rows = new ArrayList<String>();
		for (Category category : categorys) {
			rows.add(category.getId());
		}
    	return rows;
    }
    
    private ArrayList<String> getAccountRows(List<Account> accounts) {
    	ArrayList<String> rows = new ArrayList<String>();
		for (Account account : accounts) {
			rows.add(account.getId());
		}
    	return rows;
    }
    
    private ArrayList<String> getBorrowerRows(List<Borrower> borrowers) {
    	ArrayList<String> rows = new ArrayList<String>();
		for (Borrower borrower : borrowers) {
			rows.add(borrower.getId());
		}
    	return rows;
    }
    
    /**
     * Wraps each string of the array in a map under the TITLE key, which the adapter binds to
     * R.id.name.
     */
    private List<Map<String, Object>> getChildList(int arrayId) {
    	List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
		   String[] items = getResources().getStringArray(arrayId);
		   for (int i=0; i<items.length; i++) {
			   Map<String, Object> childData = new HashMap<String, Object>();
			   childData.put("TITLE", items[i]);
			   childList.add(childData);
		   }
		   return childList;
    }
}
