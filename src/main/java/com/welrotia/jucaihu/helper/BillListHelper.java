/*
 * Reloads a bill list in the background behind a progress dialog. onPreExecute shows the dialog,
 * and doInBackground passes the first parameter to the adapter's setCondition. publishProgress
 * makes notifyDataSetChanged run on the UI thread, and onPostExecute dismisses the dialog.
 */
package com.welrotia.jucaihu.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrotia.jucaihu.control.BillListAdapter;

public class BillListHelper  extends AsyncTask<String, Integer, String>{

	BillListAdapter adapter;
	ProgressDialog dialog;
	Context context;
	
	public BillListHelper(Context ct, BillListAdapter list) {
		context = ct;
		adapter = list;
		dialog = new ProgressDialog(context);
	}
	@Override
	protected String doInBackground(String... params) {
		Log.e("setCondition","before");
		// execute must be given at least one string, the filter condition.
		String condition = params[0];
		adapter.setCondition(condition);
		
		// The adapter must be told of changes on the UI thread, where onProgressUpdate runs.
		publishProgress();
		
		return null;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String res) {
		dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		Log.e("onPreExecute","onPreExecuteonPreExecuteonPreExecuteonPreExecuteonPreExecute");
		dialog.setTitle("\u951f\u65a4\u62f7\u951f\u7686\u7334\u62f7");
		dialog.setMessage("\u951f\u65a4\u62f7\u951f\u8282\u7877\u62f7\u951f\u622a\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334\u62f7");
		dialog.show();
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		adapter.notifyDataSetChanged();
		Log.e("notifyDataSetChanged","after");
	}

}
