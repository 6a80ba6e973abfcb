/*
 * Lists all categories with their kind shown as display text. Tapping a row opens that category's
 * subcategories, and long-pressing offers bills, edit, or delete. bindData fills the list from
 * Category.getAll on every onResume and after a delete. Row positions index getAll directly,
 * because no summary row is appended. Deletion is blocked while the category still has
 * subcategories or bills.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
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
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_list);
		
		// This key is separate from the borrower list's, so each screen shows its tip on its own
		// first two visits: the count goes 0→1→2 and stops.
		final String settingId = "category_list_tip_count";
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		if (setting.getInt(settingId, 0) < 2) {
			ToastHelper.show(this, getResources().getString(R.string.cmn_list_tips));
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
			edit.commit();
		}
		
		ListView myListView = (ListView)findViewById(R.id.lv_category_list);
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  			
				int position, long id) {
				Category category;
				// Positions map one-to-one onto getAll because this list has no extra total row.
				category = Category.getAll(CategoryList.this).get(position);
				  
				Intent intent = new Intent(CategoryList.this, SubCategoryList.class);
				Bundle bundle = new Bundle();
				bundle.putString("categoryId", category.getId());
				intent.putExtras(bundle);
				CategoryList.this.startActivity(intent);
			}
		});
		this.registerForContextMenu(myListView);
		Button btnAdd = (Button)findViewById(R.id.btn_new);
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CategoryList.this, CategoryEditor.class);
				CategoryList.this.startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilding on resume picks up categories added or edited in CategoryEditor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.bindData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		// Every row is a real category, so each long-press builds a full menu.
		Category category = Category.getAll(this).get(info.position);
		menu.setHeaderTitle(category.getName());
		String[] menuItems = getResources().getStringArray(
				R.array.cmn_list_menu_item);
		// Item ids 0, 1 and 2 are the array indexes and select bills, edit and delete in
		// onContextItemSelected.
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = 
			(AdapterContextMenuInfo)item.getMenuInfo();
		final Category category = Category.getAll(CategoryList.this).get(
				info.position); 
		switch (item.getItemId()) {
			case 0:
				Intent intent = new Intent(this, BillList.class);
				Bundle bundle = new Bundle();
				// BillList receives a filter such as category_id='<id>' under the "condition" key.
				bundle.putString("condition", "category_id='" + 
						category.getId() + "'");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(this, CategoryEditor.class);
				bundle = new Bundle();
				bundle.putString("categoryId", category.getId());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2:
				
				// Subcategories are checked first, then bills. The confirmation dialog appears
				// only when the category has neither.
				if (SubCategory.getByCategoryId(this, category.getId()).size() > 0) {
					ToastHelper.show(CategoryList.this, 
							getResources().getString(R.string.category_list_has_sub_category));
					
				} else if (category.hasBills(this)) {
					ToastHelper.show(this, getResources().getString(
							R.string.cmn_list_delete_item_has_bills));
				} else {
					MessageBox message = new MessageBox(this);
					message.setOKClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							category.remove();
							// The dialog does not trigger onResume, so the list is rebuilt here
							// right after the removal.
							bindData();
							
							ToastHelper.show(CategoryList.this, 
									getResources().getString(R.string.cmn_list_delete_successful));
						}
					});
					message.showConfirm(
						getResources().getString(R.string.cmn_list_delete_confirm_title), 
						getResources().getString(R.string.cmn_list_delete_confirm_content));
				}
				break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	void bindData() {
		ListView myListView = (ListView)findViewById(R.id.lv_category_list);
		TextView tvNoItem = (TextView)findViewById(R.id.tv_no_item);
		// With no categories, the list is hidden and the empty-state text is shown instead.
		if (Category.getAll(this).size() != 0) {
			myListView.setVisibility(View.VISIBLE);
			tvNoItem.setVisibility(View.GONE);
			ArrayList<HashMap<String, Object>> listItem = new 
				ArrayList<HashMap<String, Object>>();
			// Logs the category count, and below it each category name, under the tag "Category".
			Log.e("Category", String.valueOf(Category.getAll(this).size()));
			for (Category category : Category.getAll(this)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", category.getName());
				// Kinds are stored as values and turned into display text for the row.
				map.put("kind", Category.getKindTextByValue(this, category.getKind()));
				
				listItem.add(map);
				
				Log.e("Category", category.getName());
			}
			SimpleAdapter listitemAdapter = new SimpleAdapter(this, listItem,
					// 数据源
				    R.layout.act_category_list_item, //ListItem的XML布局实现
				    new String[] {"name", "kind"},//对应map的Key
				    new int[] {R.id.tv_name, R.id.tv_kind});
			myListView.setAdapter(listitemAdapter);
		} else {
			myListView.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
		}
	}
}
