/*
 * Reads the kind extra and shows only the matching instruction panel. Done creates the database on
 * the UI thread, then runs InitHelper, which shows a progress dialog, initialises data in the
 * background and afterwards opens the next screen and finishes this activity.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.DatabaseHelper;
import com.welrotia.jucaihu.helper.UpgradeHelper;

/**
 * Shows the instructions for the chosen kind, creates and initialises the database, then opens
 * Main. "pc" and "web" users are sent to SyncConfig in wizard mode instead, whose sync opens Main.
 */
public class Wizard2 extends Activity {

	String kind;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wizard2);
        
		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			kind =  b.getString("kind");
		} else {
			// Missing extras are treated as a new user.
			kind = "new";
		}
        
        LinearLayout llNewUser = (LinearLayout) findViewById(R.id.ll_new_user);
        LinearLayout llPCUser = (LinearLayout) findViewById(R.id.ll_pc_user);
        LinearLayout llWebUser = (LinearLayout) findViewById(R.id.ll_web_user);

		// Only the matching panel is made visible; the others keep the layout's visibility, and an
		// unknown kind changes none.
		if(kind.equals("new")) {
			llNewUser.setVisibility(LinearLayout.VISIBLE);
    	} else if(kind.equals("pc")) {
			llPCUser.setVisibility(LinearLayout.VISIBLE);
    	} else if(kind.equals("web")) {
			llWebUser.setVisibility(LinearLayout.VISIBLE);
    	}
		
        Button btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Creation runs to completion on the UI thread before the task starts, so
				// initialisation in doInBackground comes after it.
				new UpgradeHelper(Wizard2.this).createDatabase(false);
				InitHelper initHelper = new InitHelper(Wizard2.this);
				initHelper.execute();
			}
    	});
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
    public class InitHelper extends AsyncTask<String, Integer, String> {
        Context context;
        MessageBox dialog;
        
	    public InitHelper(Context context){
	        this.context = context;
	        this.dialog = new MessageBox(context);
	    }

	    // can use UI thread here
	    protected void onPreExecute() {
	    	dialog.showProgress(
	    			Wizard2.this.getResources().getString(R.string.wizard2_dialog_processing_title),
	    			Wizard2.this.getResources().getString(R.string.wizard2_dialog_processing_content));
	    }

	    /**
	     * Runs off the UI thread; the result is always null and onPostExecute does not use it.
	     */
	    protected String doInBackground(String... params) {
	    	DatabaseHelper dbHelper = new DatabaseHelper(context);
	    	dbHelper.init();

			return null;
	    }

	    protected void onProgressUpdate(Integer... progress) {
		}

	    @Override
	    protected void onCancelled() {
	       super.onCancelled();
	    }
	    
	    protected void onPostExecute(String result) {
	        // An IllegalArgumentException from dismissing is dropped; the next screen opens anyway.
	        try {
	        	dialog.dismiss();
	        }
	        catch (IllegalArgumentException e) {}

	        Intent myIntent= new Intent(Wizard2.this, Main.class);
	        // Once initialisation is done, pc and web users go to SyncConfig, whose sync opens
	        // Main.
	        if(kind.equals("pc") || kind.equals("web")) {
	        	myIntent= new Intent(Wizard2.this, SyncConfig.class);
	        	myIntent.putExtra("wizard", "true");
	        }
	        // Started through the stored context, which is this activity, as the constructor call
	        // above shows.
	        context.startActivity(myIntent);

	        // Finishing removes this screen, so going back from the next one does not return here.
	        Wizard2.this.finish();
	    }
    }

}
