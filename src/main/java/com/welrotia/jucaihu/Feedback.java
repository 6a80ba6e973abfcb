/*
 * Takes a contact email and a feedback message, checks both, and remembers the email in the
 * "feedback" preferences for next time. A valid message is posted by BackupHelper, an AsyncTask
 * that shows a progress dialog and sends the request off the UI thread. It then replaces the
 * dialog with an error or a success alert. Outcomes travel to the UI thread through progress
 * codes: 0 for failure and 100 for success.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Feedback extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		
		// The email field is prefilled with the last email that passed format validation.
		SharedPreferences setting = getSharedPreferences("feedback", MODE_PRIVATE);
		String email = setting.getString("email", "");
		
		EditText etEmail = (EditText)findViewById(R.id.et_email);
		etEmail.setText(email);
		
		Button btnOK = (Button)findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText etEmail = (EditText)findViewById(R.id.et_email);
				EditText etContent = (EditText)findViewById(R.id.et_content);
				
				String email = etEmail.getText().toString().trim();
				String content = etContent.getText().toString();
				
				// Checks run in order: email empty, email format, then message empty, then trimmed
				// message length.
				if (email.length() == 0) {
					ToastHelper.show(Feedback.this, R.string.feedback_email_required);	
				} else if (StringHelper.checkEmail(email) == false) {
					ToastHelper.show(Feedback.this, R.string.feedback_email_format_incorrect);
				} else {
					SharedPreferences setting = getSharedPreferences("feedback", MODE_PRIVATE);
					SharedPreferences.Editor edit = setting.edit();
	    			// The email is saved as soon as it is valid, even if the message check below
	    			// then fails.
	    			edit.putString("email", email);
	    			edit.commit();

					if (content.length() == 0) {
						ToastHelper.show(Feedback.this, R.string.feedback_content_required);
					} else if (content.trim().length() < 20) {
						ToastHelper.show(Feedback.this, R.string.feedback_content_too_short);
					} else {
						BackupHelper helper = new BackupHelper(Feedback.this);
						// doInBackground reads these arguments by position: email, subject,
						// content.
						helper.execute(email, 
								"JCH And 反馈" + email, 
								content);
						// The message field is cleared as soon as the task starts, before the send
						// result is known.
						etContent.setText("");
					}
				}
			}
		});	
	}
	
	/**
	 * Each instance keeps the progress dialog it opened in onPreExecute, so the later outcome
	 * handler can dismiss that same dialog.
	 */
	public class BackupHelper extends AsyncTask<String, Integer, String> {
		Context context;
		MessageBox dialog;
		
		public BackupHelper(Context c) {
			context = c;
			dialog = new MessageBox(c);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = "client/feedback.php";
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			
			data.add(new BasicNameValuePair("email", params[0]));
			data.add(new BasicNameValuePair("subject", params[1]));
			data.add(new BasicNameValuePair("content", params[2]));
			
			try {
				String result = HttpHelper.post(url, data);
				// Any response containing "success" anywhere counts as delivered; other responses
				// and exceptions both report code 0.
				if (!result.contains("success")) {
					// doInBackground runs off the UI thread, so failure is reported through
					// publishProgress, where onProgressUpdate can show the alert.
					this.publishProgress(0);
				} else {
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress(0);
			}

			// null means the error has already been reported
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means onProgressUpdate has already shown the failure alert.
			if (result == null) {
				return;
			}
			try {
				// Success reuses the onProgressUpdate path with code 100; an
				// IllegalArgumentException raised here is ignored.
				this.publishProgress(100);
			} catch (IllegalArgumentException e) {
			}
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opens on the UI thread before the request starts.
			dialog.showProgress(getResources().getString(
					R.string.feedback_send_progress_title), 
					getResources().getString(
					R.string.feedback_send_progress_content));
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String title;
			String content;
			// Both known codes dismiss the progress dialog before showing their alert; any other
			// code does nothing.
			if (values[0] == 0) {
				dialog.dismiss();
				MessageBox alert = new MessageBox(context);
				title = context.getResources().getString(
						R.string.feedback_send_error_title);
				content = context.getResources().getString(
						R.string.feedback_send_error_content);
				alert.showAlert(title, content);
			} else if (values[0] == 100) {
				dialog.dismiss();
				MessageBox alert = new MessageBox(context);
				title = context.getResources().getString(
						R.string.feedback_send_success_title);
				content = context.getResources().getString(
						R.string.feedback_send_success_content);
				alert.showAlert(title, content);
			}
		}
   }
 }
