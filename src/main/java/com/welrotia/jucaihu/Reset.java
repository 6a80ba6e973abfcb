/*
 * After the user confirms, recreates the database with createDatabase(true). InitHelper then fills
 * it in the background through DatabaseHelper.init. A progress dialog shows while init runs, and a
 * success alert follows.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.DatabaseHelper;
import com.welrotia.jucaihu.helper.UpgradeHelper;

/**
 * Init Jucaihu DB and insert sample data
 * 
 */
public class Reset extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset);

		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				MessageBox message = new MessageBox(Reset.this);
				message.setOKClick(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Create db
						UpgradeHelper upgrade = new UpgradeHelper(Reset.this);
						// The database is created on the UI thread before the task starts, so init
						// runs against the new database.
						upgrade.createDatabase(true);

						// Init db
						InitHelper initHelper = new InitHelper(Reset.this);
						initHelper.execute(new String[0]);
					}
				});

				message.showConfirm(Reset.this.getResources()
						.getString(R.string.reset_reset_cofnfirm_title),
						Reset.this.getResources().getString(
								R.string.reset_reset_cofnfirm_content));
			}
		});
	}

	public class InitHelper extends AsyncTask<String, Integer, String> {

		Context context;
		MessageBox dialog;
		/**
		 * A second MessageBox is used because the progress dialog is dismissed just before the
		 * alert is shown.
		 */
		MessageBox alert;

		public InitHelper(Context context) {
			this.context = context;
			dialog = new MessageBox(context);
			alert = new MessageBox(context);
		}

		protected String doInBackground(String... params) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			dbHelper.init();

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();

				// The alert shares the try block with dismiss, so it appears only if dismiss did
				// not throw.
				alert.showAlert(R.string.reset_reset_successful_title,
						R.string.reset_reset_successful_content);

			} catch (IllegalArgumentException e) {
			}
		}

		protected void onPreExecute() {
			dialog.showProgress(getResources().getString(
					R.string.reset_reset_progress_title),
					Reset.this.getResources().getString(
							R.string.reset_reset_progress_content));
		}

		protected void onProgressUpdate(Integer... values) {
		}
	}
}
