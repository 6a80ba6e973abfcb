/*
 * Builds a menu of five settings screens from parallel arrays: two string-array resources for
 * titles and descriptions, plus fixed icon and activity-class arrays in the same order. Each row
 * is a map whose icon, name and desc keys are bound to the item layout, while an extra activity
 * key is carried along unbound. Tapping a row reads that class back from the adapter and starts
 * it.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_setting_list);
	     
	    // ListView
	    final String[] itemText = getResources().getStringArray(R.array.setting_list_item_text);
	    final String[] itemDesc = getResources().getStringArray(R.array.setting_list_desc_text);
	    // The string arrays decide the row count, so they must hold no more than the five entries
	    // here, and itemDesc must have at least as many as itemText, or the loop indexes past an
	    // array.
	    final int[] itemIcon = { R.drawable.act_setting_list_setting, R.drawable.act_setting_list_password, R.drawable.act_setting_list_backup_list, R.drawable.act_setting_list_reset, R.drawable.act_setting_list_feedback };
	    final Class<?>[] activity = new Class<?>[]{ Setting.class, Password.class, BackupList.class, Reset.class, Feedback.class };
	    
	    ListView lvShortcutList = (ListView) findViewById(R.id.lv_shortcut_list);
	    
	    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	    for (int i = 0; i < itemText.length; i++) {
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	    	map.put("icon", itemIcon[i]);
	    	map.put("name", itemText[i]);
	    	map.put("desc", itemDesc[i]);
	    	map.put("activity", activity[i]);
	    	data.add(map);
	    }

	    SimpleAdapter listitemAdapter = new SimpleAdapter(this, data,  // 数据源
	    		R.layout.act_setting_list_item, // ListItem的XML布局
	    		new String[] { "icon", "name", "desc" ,}, // HashMap的键
	    		new int[] { R.id.iv_icon, R.id.tv_name, R.id.tv_desc } // ListItem中相应的id
	    );
	    
	    lvShortcutList.setAdapter(listitemAdapter);
	    
	    lvShortcutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
				Class<?> activity = (Class<?>) item.get("activity");
				Intent intent = new Intent(SettingList.this, activity);
                startActivity(intent); 
			}
	    });
	}

}
