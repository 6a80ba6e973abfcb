/*
 * Lists the sub-categories of one category, whose id arrives in the launching intent's extras, and
 * shows a detail dialog when a row is tapped. A long press opens a context menu to view the
 * entry's bills, edit it or remove it. The list is rebuilt in onResume through bindData, so
 * changes made in the editor appear on return. The tap, menu-building and menu-selection handlers
 * each query SubCategory.getByCategoryId again and index the result by adapter position, so they
 * rely on that query returning rows in the order bindData displayed them.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class SubCategoryList extends Activity {

	/**
	 * Id of the parent category, read in onCreate; it stays null when no extras were passed and is
	 * then handed unchanged to every query and to the editor.
	 */
	String categoryId;
	String kind;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sub_category_list);
        
    	String settingId = "sub_category_list_tip_count";
    	SharedPreferences setting =  this.getSharedPreferences("setting", MODE_PRIVATE);
    	// The tip shows while the stored count is below 2, and each showing adds one, so it
    	// appears on the first two openings of this screen only.
    	if(setting.getInt(settingId, 0)< 2){
    		ToastHelper.show(this, this.getResources().getString(R.string.cmn_list_tips) );
    		
    		SharedPreferences.Editor edit =  setting.edit();
    		edit.putInt(settingId, setting.getInt(settingId, 0)+1);
    		edit.commit();
    	}
    	

		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			categoryId =  b.getString("categoryId");
			kind =  b.getString("kind");
		}
    	
    	//The list view
    	ListView myListView = (ListView) findViewById(R.id.lv_category_list);
		
    	myListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The list is queried again on each tap and the row is picked by position, which
				// matches the displayed row only while the query order equals the order used in
				// bindData.
				SubCategory subCategory = SubCategory.getByCategoryId(SubCategoryList.this, categoryId).get(position);
				
				//Build a view
		        View view = LayoutInflater.from(SubCategoryList.this).inflate(R.layout.act_sub_category_list_sub_category_view, null);
		        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		        TextView tvParentName = (TextView) view.findViewById(R.id.tv_parent_name);
		        TextView tvKind = (TextView) view.findViewById(R.id.tv_kind);
		        TextView tvFrequency = (TextView) view.findViewById(R.id.tv_frequency);
		        TextView tvTotal = (TextView) view.findViewById(R.id.tv_total);
		        TextView tvPercent = (TextView) view.findViewById(R.id.tv_percent);
		        
		        tvName.setText(subCategory.getName());
		        // The parent category is looked up by id only to show its name.
		        tvParentName.setText(Category.getById(SubCategoryList.this, subCategory.getCategoryId()).getName());
		        tvKind.setText(Category.getKindTextByValue(SubCategoryList.this, subCategory.getKind()));
		        tvFrequency.setText(NumberHelper.formatDecimal(subCategory.getFrequency()));
		        tvTotal.setText(NumberHelper.formatDecimal(subCategory.getTotal()));
		        // getPercent is a fraction scaled to a percentage here: 0.125 becomes 12.5 before
		        // formatting, followed by a percent sign.
		        tvPercent.setText(NumberHelper.formatDecimal( subCategory.getPercent() * 100.0 ) + "%");
		        
		        //Show the view
		        MessageBox msgbox = new MessageBox(SubCategoryList.this);
		        msgbox.showAlert(
		        		SubCategoryList.this.getResources().getString(R.string.cmn_dialog_title_detail),
		        		view);
			}
    	});
        
        //Register context menu handlers
        registerForContextMenu(myListView);
        
        //The new button
        Button btnAdd = (Button) findViewById(R.id.btn_new);
        btnAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(SubCategoryList.this, SubCategoryEditor.class);
				Bundle b = new Bundle();
				// The editor gets only the parent id and no subCategoryId, unlike the edit menu
				// item, which passes subCategoryId.
				b.putString("categoryId", categoryId);
				myIntent.putExtras(b);
				SubCategoryList.this.startActivity(myIntent);
			}
    	});
    }
    
	protected void onResume(){
		super.onResume();
		// Rebinding on every resume refreshes the list after the editor, a bill list or a
		// dialog-free return.
		bindData(categoryId);
	} 
	
    /**
     * Shows the list when the category has sub-categories and the empty-state text otherwise; each
     * row maps the name and the kind's display text onto the two text views of the item layout.
     */
    void bindData(String categoryId){
        ListView myListView = (ListView) findViewById(R.id.lv_category_list); 
        TextView tvNoItem = (TextView) findViewById(R.id.tv_no_item); 

        //Binding the data to the list
        if(SubCategory.getByCategoryId(SubCategoryList.this, categoryId).size() != 0) {
        	myListView.setVisibility(ListView.VISIBLE); 
        	tvNoItem.setVisibility(TextView.GONE); 
            
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            
            Log.e("Category", String.valueOf(Category.getAll(SubCategoryList.this).size()));
            
            for(SubCategory c : SubCategory.getByCategoryId(SubCategoryList.this, categoryId) ){
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", c.getName());
                map.put("kind", Category.getKindTextByValue(SubCategoryList.this, c.getKind()));
                data.add(map);
                Log.e("Category", c.getName());
            }
            SimpleAdapter listitemAdapter = new SimpleAdapter(this, data, R.layout.act_category_list_item,
                    new String[]{"name", "kind"},
                    new int[]{ R.id.tv_name, R.id.tv_kind});
            // A new adapter is built and set on each bind, replacing any earlier one.
            myListView.setAdapter(listitemAdapter);
        }  else {
    		myListView.setVisibility(ListView.GONE);
    		tvNoItem.setVisibility(TextView.VISIBLE); 
        }
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
    	 AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    	 // menuInfo carries the long-pressed row's position, used to title the menu with that
    	 // entry's name.
    	 SubCategory subCategory = SubCategory.getByCategoryId(this, categoryId).get(info.position);
         menu.setHeaderTitle(subCategory.getName()); 
         
         String[] menuItems = getResources().getStringArray(R.array.cmn_list_menu_item);
         for (int i = 0; i<menuItems.length; i++) {
           // Item ids equal their index in the string array, and onContextItemSelected depends on
           // this: 0 views bills, 1 edits, 2 removes.
           menu.add(0, i, i, menuItems[i]);
         }      
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    	final SubCategory subCategory  = SubCategory.getByCategoryId(SubCategoryList.this, categoryId).get(info.position);
    	
        switch (item.getItemId()) {
            case 0: //view
            	Intent myIntent1 = new Intent(this, BillList.class);
			    Bundle b = new Bundle();
			    // BillList receives a condition string naming the sub-category id; an id of 7
			    // gives sub_category_id='7'.
			    b.putString("condition", "sub_category_id='" + subCategory.getId() + "'");
			    myIntent1.putExtras(b);
			    startActivity(myIntent1);
                break;
            case 1: //edit 
            	Intent myIntent = new Intent(this, SubCategoryEditor.class);
											
			    Bundle b3 = new Bundle();
			    b3.putString("subCategoryId", subCategory.getId());
			    myIntent.putExtras(b3);
			    
                startActivity(myIntent);
                break;
            case 2: //remove
            	// A sub-category that still has bills is not removed; only a toast is shown.
            	if(subCategory.hasBills(this)){
            		ToastHelper.show(this, this.getResources().getString(R.string.cmn_list_delete_item_has_bills));
            	} else {
            		//confirm message
	            	MessageBox message = new MessageBox(this);
	        		
	            	message.setOKClick(new OnClickListener(){
		 				@Override
		 				public void onClick(View v) {
		 					// Runs only after the user confirms; the list is rebound straight away
		 					// so the removed row disappears.
		 					subCategory.remove();
		 					
		 		            bindData(categoryId);
		 		            
		 		            ToastHelper.show(SubCategoryList.this, SubCategoryList.this.getResources().getString(R.string.cmn_list_delete_successful));
		 				}
		        	});
	            	
		        	message.showConfirm(
	            			getResources().getString(R.string.cmn_list_delete_confirm_title),
	            			getResources().getString(R.string.cmn_list_delete_confirm_content));
            	}
            	
                break;
        }
        // The base method's result is returned for every item, whether a case handled it or not.
        return super.onContextItemSelected(item);
    }
    
    
}
