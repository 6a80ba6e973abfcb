/*
 * Lets the user enter sync credentials, verify them, open sign-up, and save them together with the
 * AutoSync preference. onResume fills the fields from Setting and, outside wizard mode, sets the
 * checkbox from the settings preferences; it hides sign-up once both credentials are stored. What
 * Done does after saving depends on the launching extras: the wizard extra starts a sync whose
 * completion opens Main, the sync extra returns RESULT_OK to the caller, and otherwise the screen
 * just closes.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welrotia.jucaihu.helper.SyncHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Setting;

public class SyncConfig extends Activity {

	String billId;
	String kind;
	
	Boolean isEditing = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sync_config);

		//Set the behavior of done button
		Button btnDone = (Button) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Save data
				EditText etUsername = (EditText) findViewById(R.id.et_username);
				// The username is trimmed, but the password is kept exactly as typed.
				final String username = etUsername.getText().toString().trim();

				EditText etPassword = (EditText) findViewById(R.id.et_password);
				final String password = etPassword.getText().toString();
							
				// Only a username without a password is rejected; two empty fields are saved,
				// which clears the stored credentials.
				if(username.length() > 0 && password.length() == 0) {
					ToastHelper.show(SyncConfig.this, R.string.sync_config_password_required);
				} else {
					Setting setting = Setting.getInstance(SyncConfig.this);
					setting.setSyncUsername(username);
					setting.setSyncPassword(password);
					setting.update();
					
					CheckBox cbAutoSync = (CheckBox) findViewById(R.id.cb_auto_sync);
					SharedPreferences settings = SyncConfig.this.getSharedPreferences("settings", MODE_PRIVATE);
			        Editor editor = settings.edit();
			        // Stored under the same file and key that Sync reads when deciding on an
			        // automatic sync.
			        editor.putBoolean("AutoSync", cbAutoSync.isChecked());
			        editor.commit();

			        Bundle b = SyncConfig.this.getIntent().getExtras();
					
					// The wizard extra wins over the sync extra when both are present.
					if(b != null && b.getString("wizard") != null  && b.getString("wizard").length() > 0) {
						SyncHelper sync = new SyncHelper(SyncConfig.this);
						// The screen stays open while syncing; Main is started from the completion
						// callback.
						sync.setOnComplted(new SyncHelper.Callback(){
							@Override
							public void onAction() {
								Intent myIntent= new Intent(SyncConfig.this, Main.class);
								startActivity(myIntent);
							}
						});
						sync.execute(SyncHelper.SYNC);
					} else if (b != null && b.getString("sync") != null  && b.getString("sync").length() > 0) {
						Intent intent = new Intent();  
						// Sync waits for this result and then starts syncing with the credentials
						// just saved.
						SyncConfig.this.setResult(RESULT_OK, intent);
						SyncConfig.this.finish();
					} else {
						SyncConfig.this.finish();
					}
				}
			}
		});
		
		//Set the behavior of verify button
		Button btnVerify = (Button) findViewById(R.id.btn_verify);
		btnVerify.setOnClickListener(new OnClickListener(){
		@Override
			public void onClick(View v) {
				EditText etUsername = (EditText) findViewById(R.id.et_username);
				final String username = etUsername.getText().toString().trim();
				
				// Verify requires both fields, while Done accepts both empty.
				if(username.length() == 0) {
					ToastHelper.show(SyncConfig.this, R.string.sync_config_username_required);
				} else {

					EditText etPassword = (EditText) findViewById(R.id.et_password);
					final String password = etPassword.getText().toString();
								
					if(password.length() == 0) {
						ToastHelper.show(SyncConfig.this, R.string.sync_config_password_required);
					} else {
						//check the username and password
						SyncHelper sync = new SyncHelper(SyncConfig.this);
						// Checks the values typed in the fields rather than the stored ones.
						sync.execute(SyncHelper.CHECK, username, password, "true");
					}
				}
			}
		});
		
		Button btnSignUp = (Button) findViewById(R.id.btn_signup);
		btnSignUp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent= new Intent(SyncConfig.this, SignUp.class);
				startActivity(myIntent);
			}
		});

	}
	
	/**
	 * Runs after onCreate and on every return to the screen, so the fields are reloaded from
	 * Setting and unsaved edits are replaced.
	 */
	public void onResume(){
		super.onResume();

		EditText etUsername = (EditText) findViewById(R.id.et_username);
		EditText etPassword = (EditText) findViewById(R.id.et_password);
		Setting setting = Setting.getInstance(this);
		
		etUsername.setText(setting.getSyncUsername());
		etPassword.setText(setting.getSyncPassword());
		
		
		CheckBox cbAutoSync = (CheckBox) findViewById(R.id.cb_auto_sync);
		
		Bundle b = this.getIntent().getExtras();
		if(b != null && b.getString("wizard") != null  &&  b.getString("wizard").length() > 0) {
			// In wizard mode the checkbox is hidden and its preference is not loaded into it.
			cbAutoSync.setVisibility(View.GONE);
		} else {
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			Boolean isAutoSync = settings.getBoolean("AutoSync", false);
			cbAutoSync.setChecked(isAutoSync);
		}

		Button btnSignUp = (Button) findViewById(R.id.btn_signup);
		if(setting.getSyncUsername() != null  &&  setting.getSyncUsername().length() > 0 
		&& setting.getSyncPassword() != null  &&  setting.getSyncPassword().length() > 0 
		) {
			// The sign-up button is only ever hidden here; when credentials are missing it keeps
			// the layout's visibility.
			btnSignUp.setVisibility(View.GONE);
		}
	}
}
