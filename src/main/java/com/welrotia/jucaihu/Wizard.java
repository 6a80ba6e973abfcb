/*
 * First wizard step: reads which of three radio buttons is checked and opens Wizard2 with the kind
 * new, pc or web as an extra.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;

public class Wizard extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wizard);
        
        //Set the behavior of button ok
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				RadioButton rbNewUser = (RadioButton)findViewById(R.id.rb_new_user);
				RadioButton rbPCUser = (RadioButton)findViewById(R.id.rb_pc_user);
				RadioButton rbWebUser = (RadioButton)findViewById(R.id.rb_web_user);

				// Defaults to new, so the result is new even when none of the three buttons is
				// checked.
				String kind = "new";
				if(rbNewUser.isChecked()) {
					kind = "new";
				} else if(rbPCUser.isChecked()) {
					kind = "pc";
				} else if(rbWebUser.isChecked()) {
					kind = "web";
				}
		    	Intent myIntent = new Intent(Wizard.this, Wizard2.class);
				myIntent.putExtra("kind", kind);
		    	
				Wizard.this.startActivity(myIntent);
			}
    	});
    }
}
