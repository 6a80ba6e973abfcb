/*
 * Sync screen that may start a sync as soon as it opens, and offers entries to sync now, open the
 * sync settings, read about syncing and open a web page. An automatic sync starts when the
 * launching intent has a non-empty sync extra or the AutoSync preference is set, and only when
 * both username and password are stored. Tapping sync without credentials opens SyncConfig for a
 * result, and a RESULT_OK return then starts the sync. Only a sync started by the tap is kept in
 * the field and cancelled when the screen stops.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.SyncHelper;
import com.welrotia.jucaihu.model.Setting;

public class Sync extends Activity {

	SyncHelper sync;
	/**
	 * Set only by the sync tap; onStop cancels the sync solely when this is true.
	 */
	Boolean isSyncing = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sync);
		
		Boolean isAutoSync = false;
		
		//Check whether need to sync
		Bundle b = this.getIntent().getExtras();
		// A non-empty sync extra forces the automatic sync and skips reading the preference.
		if(b != null && b.getString("sync") != null && b.getString("sync").length() > 0) {
			isAutoSync = true;
		} else {
			SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
			isAutoSync = settings.getBoolean("AutoSync", false);
		}

		if(isAutoSync) {
			Setting setting = Setting.getInstance(this);
			if(setting.getSyncUsername() != null  && setting.getSyncUsername().length() > 0
			&& setting.getSyncPassword() != null  && setting.getSyncPassword().length() > 0
			){
				// This task is held in a local, so onStop neither sees nor cancels it.
				SyncHelper sync = new SyncHelper(this);
				sync.execute(SyncHelper.SYNC);
			}
		}
		
		//Init the behavior
		LinearLayout llSync = (LinearLayout) findViewById(R.id.ll_sync);
		llSync.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Setting setting = Setting.getInstance(Sync.this);
				
				if(setting.getSyncUsername() == null || setting.getSyncUsername().equals("") 
				|| setting.getSyncPassword() == null || setting.getSyncPassword().equals("")
				){
					//Jump to configuration page
					Intent myIntent= new Intent(Sync.this, SyncConfig.class);
					// The sync extra makes SyncConfig return RESULT_OK after saving, which
					// onActivityResult answers by starting a sync.
					myIntent.putExtra("sync", "true");
					startActivityForResult(myIntent, 1);
				} else {
					isSyncing = true;
					//Start syncing
					sync = new SyncHelper(Sync.this);
					sync.execute(SyncHelper.SYNC);
				}
			}
		});

		LinearLayout llSyncConfig = (LinearLayout) findViewById(R.id.ll_sync_config);
		llSyncConfig.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Jump to configuration page
				Intent myIntent= new Intent(Sync.this, SyncConfig.class);
				startActivity(myIntent);
			}
		});
		
		LinearLayout llAboutSync = (LinearLayout) findViewById(R.id.ll_about_sync);
		llAboutSync.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MessageBox dialog = new MessageBox(Sync.this);
				dialog.showAlert(R.string.sync_dialog_about_sync_title, R.string.sync_dialog_about_sync_content);
			}
		});
		
		LinearLayout llOpenWebsite = (LinearLayout) findViewById(R.id.ll_open_website);
		llOpenWebsite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.moneybook.example");
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the result code is checked; the request code and data are ignored, so any RESULT_OK
		// return starts a sync.
		switch(resultCode){
			case(RESULT_OK):
				SyncHelper sync = new SyncHelper(this);
				sync.execute(SyncHelper.SYNC);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		if(isSyncing){
			if(sync != null) {
				// Cancels the sync started by the tap when the screen leaves view.
				sync.cancel(false);
			}
		}
	}
}
