/*
 * Shows three checkboxes bound to boolean keys in the private "setting" preferences file. They are
 * filled from the stored values on open, and all three are written back only when OK is pressed,
 * after which the screen closes; leaving any other way discards the edits.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Setting extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
	     
		final CheckBox enableBillTitle = (CheckBox) findViewById(R.id.cb_enable_bill_title);
		final CheckBox enableBillMember = (CheckBox) findViewById(R.id.cb_enable_bill_member);
		final CheckBox enableAutoUpdate = (CheckBox) findViewById(R.id.cb_enable_auto_update);
        // Defaults apply until a key is first saved: bill title off, bill member and auto update
        // on.
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        enableBillTitle.setChecked(setting.getBoolean("enable_bill_title", false));
        enableBillMember.setChecked(setting.getBoolean("enable_bill_member", true));
        enableAutoUpdate.setChecked(setting.getBoolean("enable_auto_update", true));
        
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		        SharedPreferences.Editor edit = setting.edit();
		        edit.putBoolean("enable_bill_title", enableBillTitle.isChecked());
		        edit.putBoolean("enable_bill_member", enableBillMember.isChecked());
		        edit.putBoolean("enable_auto_update", enableAutoUpdate.isChecked());
		        // commit writes synchronously before finish runs, so the values are stored by the
		        // time the screen closes.
		        edit.commit();

				finish();
			}
		});
	}

}
