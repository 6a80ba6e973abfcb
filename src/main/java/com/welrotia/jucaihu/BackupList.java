/*
 * Lists the backup files returned by BackupHelper.getBackupList() and lets the user create a
 * backup, restore one or delete one. bindData() re-reads the backup files and rebuilds the list on
 * every resume and after each create or delete. Tapping or long-pressing a row opens one context
 * menu whose item ids are indexes into the backup_list_menu_item string array. The chosen row's
 * position is then used as an index into a fresh backup listing, so that listing must come back in
 * the same order as the one shown.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.BackupHelper;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Model;
import com.welrotia.jucaihu.model.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BackupList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_backup_list);
		
		ListView lvBackupList = (ListView) findViewById(R.id.lv_backup_list);
		
		String settingId = "backup_list_tip_count";
		SharedPreferences setting = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
	
		// The usage tip is shown on only the first two openings: a stored count of 0 shows it and
		// saves 1, a count of 1 shows it and saves 2, and a count of 2 or more skips it.
		if (setting.getInt(settingId, 0) < 2) {
			ToastHelper.show(this, this.getResources().getString(R.string.cmn_list_tips));
			
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
			edit.commit();
		}
			
		registerForContextMenu(lvBackupList);
		lvBackupList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap opens the same context menu as a long-press, which works only
				// because the list was registered for context menus above.
				view.showContextMenu();
			}
		});
		
		Button btnAdd = (Button)findViewById(R.id.btn_new);
		btnAdd.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				int backuped = BackupHelper.creatBackup(BackupList.this);
				
				// A result other than these three codes shows no toast, but the list is still
				// rebound below.
				if (backuped == 0) { //SUCCESS
					ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.backup_list_backup_success));
				} else if (backuped == BackupHelper.COPY_FILE_IO_FAILD) {
					ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.backup_list_backup_error));
				} else if (backuped == BackupHelper.SD_CARD_NO_AVAIABLE) {
					ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.backup_list_backup_no_sdcard));
				}
				
				bindData();
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		bindData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		String[] menuItems = getResources().getStringArray(R.array.backup_list_menu_item);
		for (int i = 0; i < menuItems.length; i++) {
			// Each item's id is its index in the string array, so the switch cases 0 (restore) and
			// 1 (delete) depend on the order of that array.
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The file is found by listing the backups again and indexing by the row position, which
		// matches the shown row only if this listing has the same order as the last bindData()
		// call.
		final File file = BackupHelper.getBackupList()[info.position];
		
		switch (item.getItemId()) {
			case 0:
				MessageBox restoreMessage = new MessageBox(this);
				
				restoreMessage.setOKClick(new Button.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						boolean isRestored = BackupHelper.restore(BackupList.this, file.getPath());
						if (isRestored) {
							ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.backup_list_restore_success));
						
							// The Model and Setting caches are cleared only after a successful
							// restore; a failed restore leaves them unchanged.
							Model.clearCaches();
							Setting.clear();
						} else {
							ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.backup_list_restore_failed));
						}
					}
				});
	
				restoreMessage.showConfirm(getResources().getString(R.string.backup_list_restore_confirm_title), getResources().getString(R.string.backup_list_restore_confirm_content));
				
		        break;
		        
			case 1:
				MessageBox deleteMessage = new MessageBox(this);
				
				deleteMessage.setOKClick(new Button.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if (file.delete()) {
							ToastHelper.show(BackupList.this, BackupList.this.getResources().getString(R.string.cmn_list_delete_successful));
						} else {
							ToastHelper.show(BackupList.this, R.string.cmn_dialog_title_failed);
						}

						// The list is rebound whether or not the delete succeeded.
						bindData(); //refresh list
					}
				});
	
				deleteMessage.showConfirm(getResources().getString(R.string.cmn_list_delete_confirm_title), getResources().getString(R.string.cmn_list_delete_confirm_content));
				
		        break;
		}
		
		// This returns the superclass result even when the item was handled above.
		return super.onContextItemSelected(item);
	}
	
	void bindData() {
		File[] backupList = BackupHelper.getBackupList(); //查出所有的备份数据
		ListView myListView = (ListView)findViewById(R.id.lv_backup_list);
		TextView tvNoItem = (TextView)findViewById(R.id.tv_no_item);
		
		// When there are no backups, the placeholder text is shown and the method returns before
		// building an adapter, so the hidden list keeps whatever adapter it had before.
		if (backupList.length != 0) {
			myListView.setVisibility(View.VISIBLE);
			tvNoItem.setVisibility(View.GONE);
		} else {
			myListView.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
			
			return;
		}
		
        ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();

        for(int i = 0; i < backupList.length; i++) {
        	File file = backupList[i];
        	
            HashMap<String,Object> map = new HashMap<String,Object>();  //一个map存一行
            
            // Every row gets the same fixed name string, so rows differ only by their modified
            // date and size.
            map.put("filename", this.getResources().getString(R.string.backup_list_backup_name));
            map.put("date", DateHelper.formatDateTime(new Date(file.lastModified()))); 
            map.put("size", NumberHelper.readableFileSize(file.length()));
            
            data.add(map);
        }
    
        // Keys are matched to view ids by position: filename goes to tv_filename, date to tv_date
        // and size to tv_size.
        SimpleAdapter listitemAdapter = new SimpleAdapter(this, 
        		data,
        		R.layout.act_backup_list_item, 
        		new String[] {"filename","date","size"},    //前面是数据里面的key，后面是要显示数据的layout
        		new int[] {R.id.tv_filename, R.id.tv_date, R.id.tv_size}
        );
        
        myListView.setAdapter(listitemAdapter);
	}
}
