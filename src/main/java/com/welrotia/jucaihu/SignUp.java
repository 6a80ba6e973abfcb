/*
 * Collects username, password, repeated password and email, and validates them in that order,
 * stopping with a toast at the first failure. Valid values go to a background task that posts them
 * to the sign-up endpoint while a progress dialog shows. The task fills shared title and message
 * fields and shows the outcome through a progress update on the UI thread; on success it also
 * saves the username and password as sync credentials. The progress dialog closes when the task
 * finishes, and after success the result alert's OK closes the activity.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.HttpHelper;
import com.welrotia.jucaihu.helper.StringHelper;
import com.welrotia.jucaihu.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up);

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUp();
			}
		});

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void signUp() {
		EditText et = null;
		String username = null;
		String password = null;
		String email = null;
		
		// Username
		et = (EditText) findViewById(R.id.et_username);
		// Username and email are trimmed, but passwords are compared exactly as typed, so
		// surrounding spaces count.
		username = et.getText().toString().trim();
		if (username.length() == 0) {
			ToastHelper.show(this, R.string.sign_up_username_required);
		}
		else {
			// Password
			et = (EditText) findViewById(R.id.et_password);
			password = et.getText().toString();
			if (password.length() == 0) {
				ToastHelper.show(this, R.string.sign_up_password_required);
			}
			else {
				// Password Repeat
				et = (EditText) findViewById(R.id.et_password2);
				String password2 = et.getText().toString();
				if (password2.length() == 0) {
					ToastHelper.show(this, R.string.sign_up_password_repeat_required);
				}
				else if (!password.equals(password2)) {
					ToastHelper.show(this, R.string.sign_up_password_not_match);
				}
				else {
					// Email
					et = (EditText) findViewById(R.id.et_email);
					email = et.getText().toString().trim();
					if (email.length() == 0) {
						ToastHelper.show(this, R.string.sign_up_email_required);
					}
					else if (!StringHelper.checkEmail(email)) {
						ToastHelper.show(this, R.string.sign_up_email_format_incorrect);
					}
					else {
						SignUpHelper helper = new SignUpHelper(this);
						// execute passes the values in this order, and doInBackground reads them
						// back by index 0, 1 and 2.
						helper.execute(username, password, email);
					}
				}
			}
		}
	}
	
	public class SignUpHelper extends AsyncTask<String, Integer, String> {

		public SignUpHelper(Context context) {
			super();
			this.context = context;
			this.dialog = new MessageBox(context);
		}

		/**
		 * title and message are written on the background thread and read in onProgressUpdate to
		 * build the result alert.
		 */
		String title;
		String message;
		MessageBox dialog;
		Context context;

		@Override
		protected void onPreExecute() {
			this.title = getResources().getString(R.string.sign_up_dialog_processing_title);
			this.message = getResources().getString(R.string.sign_up_dialog_processing_content);
			this.dialog.showProgress(this.title, this.message);
		}

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			String email = params[2];
			String url = "sync/signup.php";
			String html = null;
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("username", username));
			data.add(new BasicNameValuePair("password", password));
			data.add(new BasicNameValuePair("email", email));
			
			try {
				html = HttpHelper.post(url, data);
			} catch (Exception e) {
				e.printStackTrace();
				html = getResources().getString(R.string.sign_up_server_communication_error);
			}

			// display error
			if (!html.equalsIgnoreCase("ok")) {
				this.title = getResources().getString(R.string.cmn_dialog_title_error);
				this.message = html;
				System.err.println(this.message);
				// The value passed only selects behavior: 100 attaches the finish-on-OK handler,
				// and anything else shows a plain alert.
				publishProgress(0);
			} else {
				this.title = getResources().getString(R.string.cmn_dialog_title_success);
				this.message = getResources().getString(R.string.sign_up_sign_success);
				publishProgress(100);

				// save sync credentials
				com.welrotia.jucaihu.model.Setting setting = com.welrotia.jucaihu.model.Setting.getInstance(SignUp.this);
				setting.setSyncUsername(username);
				setting.setSyncPassword(password);
				setting.update();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An IllegalArgumentException is swallowed so that a dialog whose window is
				// already gone does not crash the task.
				this.dialog.dismiss();
			} catch (IllegalArgumentException iae) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/* show the sign-up result */
		@Override
		protected void onProgressUpdate(Integer... values) {
			MessageBox msgbox = new MessageBox(this.context);

			// handle click message if success
			if (values[0] == 100) {
				msgbox.setOKClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});
			}

			msgbox.showAlert(this.title, this.message);
		}
	}
}
