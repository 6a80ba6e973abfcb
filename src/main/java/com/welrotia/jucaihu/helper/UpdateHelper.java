/*
 * Checks for a newer app build and installs it in two background steps. checkUpdate fetches the
 * newest version number off the main thread, then compares it on the main thread with the
 * installed versionCode. Only if the fetched number is larger does it show a confirm box, whose OK
 * calls download. download shows a progress box and saves the package to external storage in a
 * background task. It then dismisses the box and, if a file was saved, opens that file with the
 * package installer.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.control.MessageBox;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the web service for the newest versionCode and, when it is newer than the app's, offers to
 * download the package and hand it to the installer.
 */
public class UpdateHelper {

	public static String VERSION_URL = "client/version.php";
	public static String DOWNLOAD_URL = "client/download.php";

	public void checkUpdate(final Context context) {
		new AsyncTask<String, Integer, Integer>() {
			protected Integer doInBackground(String... params) {
				try {
					// Any failure, including a non-numeric reply, yields 0, which does not exceed
					// a current versionCode of 0 or more, so no prompt appears. A reply of " 42\n"
					// trims to 42.
					return Integer.valueOf(HttpHelper.get(VERSION_URL).trim());
				} catch (Exception e) {
					return 0;
				}
			}

			protected void onPostExecute(Integer newest) {
				int current = 0;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (newest > current) {
					MessageBox confirm = new MessageBox(context);
					confirm.setOKClick(new View.OnClickListener() {
						public void onClick(View v) {
							download(context);
						}
					});
					confirm.showConfirm(context.getResources().getString(R.string.update_helper_download_confirm_title),
							context.getResources().getString(R.string.update_helper_download_confirm_content));
				}
			}
		}.execute();
	}

	void download(final Context context) {
		final MessageBox progress = new MessageBox(context);
		progress.showProgress(context.getResources().getString(R.string.update_helper_downloading_title),
				context.getResources().getString(R.string.update_helper_downloading_content));
		new AsyncTask<String, Integer, File>() {
			protected File doInBackground(String... params) {
				// The download is always written to jucaihu/jucaihu.apk, replacing any earlier
				// download.
				File dir = new File(Environment.getExternalStorageDirectory(), "jucaihu");
				dir.mkdirs();
				File apk = new File(dir, "jucaihu.apk");
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(HttpHelper.HOST + DOWNLOAD_URL));
					// A non-200 reply yields null, so onPostExecute only closes the progress box.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return null;
					}
					OutputStream out = new FileOutputStream(apk);
					response.getEntity().writeTo(out);
					out.close();
					return apk;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(File apk) {
				progress.dismiss();
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because context need not be an Activity, and starting an activity
					// from a non-Activity context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}.execute();
	}
}
