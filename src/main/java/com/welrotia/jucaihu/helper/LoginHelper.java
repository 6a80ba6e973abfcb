/*
 * Gates the app behind one password kept in private SharedPreferences under the key "password",
 * through a single shared instance. The constructor loads the stored password once, savePassword
 * writes it and refreshes that cached copy, and login compares input against the copy and sets the
 * logged-in flag. checkLogin shows a password form when a password exists but no login has
 * succeeded, and the form's OK button calls login. getInstance swaps in the caller's context on
 * every call, so dialogs and preference writes use the latest caller.
 */
package com.welrotia.jucaihu.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrotia.jucaihu.BillEditor;
import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.control.MessageBox;

public class LoginHelper {
	public static LoginHelper instance = null;
	private Boolean isLogined = false;
	private Boolean exitApp = false;
	private String savedPassword;
	private Context context;
	
	/**
	 * The context passed on the first call is the one used to load the password; later calls only
	 * replace the context.
	 */
	public static LoginHelper getInstance(Context context) {
		if (LoginHelper.instance == null) {
			instance = new LoginHelper(context);
		}
		instance.context = context;
		return instance;
	}
	
	/**
	 * This flag is only stored and returned here.
	 */
	public void setExitApplication(boolean guestExit) {
		exitApp = guestExit;
	}
	
	public boolean getExitApplication() {
		return exitApp;
	}
	
	/**
	 * The constructor defaults to an empty string, so an unset or emptied password counts as none.
	 */
	public Boolean hasPassword() {
		if (getPassword() == null || getPassword().length() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true at once when already logged in or when no password is set; otherwise it shows
	 * the form and returns false before the user types anything, so success is seen later through
	 * the login flag.
	 */
	public Boolean checkLogin() {
		if (!isLogined && hasPassword()) {
			final MessageBox msgbox = new MessageBox(context);
			final View dialogView = LayoutInflater.from(context).inflate(R.layout.login_helper_login_form, null);
			Button btnOK = (Button)dialogView.findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText etPassword = (EditText)dialogView.findViewById(R.id.et_password);
					String password = etPassword.getText().toString();
					// Empty input shows a toast and leaves the form open.
					if (password.length() == 0) {
						ToastHelper.show(context, context.getResources().getString(R.string.login_password_required));
					} else {
						LoginHelper loginHelper = LoginHelper.getInstance(context);
						if (!loginHelper.login(password))
						{
							MessageBox msgbox = new MessageBox(context);
							msgbox.showAlert(
								context.getResources().getString(R.string.login_password_incorrect_title),
								context.getResources().getString(R.string.login_password_incorrect_content)
							);
						} else {
							// The form closes only on a match; a wrong password opens a separate
							// alert on top of it.
							msgbox.dismiss();
						}
					}
				}
			});
			Button btnAdd = (Button)dialogView.findViewById(R.id.btn_add);
			// Opens the bill editor straight from the form without changing the login flag; the
			// form stays shown.
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(context, BillEditor.class);
					context.startActivity(intent);
				}
			});
			msgbox.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Finishing the host requires the context to be an Activity; returning true
					// consumes the back key.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						((Activity)context).finish();
						System.err.println("ssssssssssssssssssssssssssssssssssssss");
						return true;
					}
					return false;
				}
			});
			msgbox.showContent(
				context.getResources().getString(R.string.login_helper_login_form_title),
				dialogView
			);
			return false;
		}
		return true;
	}

	
	private LoginHelper(Context context) {
		this.context = context;
		SharedPreferences settings = context.getSharedPreferences("password", Context.MODE_PRIVATE);
		savedPassword = settings.getString("password", "");
	}
	
	/**
	 * A failed attempt also clears an earlier login: with "1234" saved, login("1234") gives true,
	 * then login("123") gives false and logs out.
	 */
	public Boolean login(String password) {
		if (password != null && password.equals(savedPassword)) {
			isLogined = true;
		} else {
			isLogined = false;
		}
		return isLogined;
	}
	
	public void Logout() {
		isLogined = false;
	}
	
	public void savePassword(String password) {
		SharedPreferences settings = context.getSharedPreferences("password", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("password", password);
		// commit writes synchronously before the cached copy is updated.
		editor.commit();
		savedPassword = password;
	}
	
	public String getPassword() {
		return savedPassword;
	}
}
