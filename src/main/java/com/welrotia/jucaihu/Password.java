/*
 * Sets or changes the login password kept by LoginHelper. When no password is saved, the
 * current-password row is hidden and not checked. Otherwise the entered current password must
 * match the saved one exactly. The new password must equal its confirmation before it is saved and
 * the screen closes.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.LoginHelper;

/**
 * Set or change the login password
 * 
 */
public class Password extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_password);

		String savedPassword = LoginHelper.getInstance(this).getPassword();
		// An empty saved string means no password has been set yet.
		if (savedPassword.length() == 0) {
			TableRow trCurrentPassword = (TableRow) findViewById(R.id.tr_current_password);
			trCurrentPassword.setVisibility(View.GONE);
		}

		// OK
		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The saved password is read again at click time, not taken from onCreate.
				String savedPassword = LoginHelper.getInstance(Password.this)
						.getPassword();

				// If there is an existing password
				if (savedPassword.length() > 0) {
					EditText etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
					String currentPassword = etCurrentPassword.getText()
							.toString();

					if (!currentPassword.equals(savedPassword)) {
						new MessageBox(Password.this)
								.showAlert(
										R.string.cmn_dialog_title_error,
										R.string.password_current_password_incorrect);

						return;
					}
				}

				EditText etPassword = (EditText) findViewById(R.id.et_password);
				String password = etPassword.getText().toString();

				EditText etPassword2 = (EditText) findViewById(R.id.et_password2);
				String password2 = etPassword2.getText().toString();

				// Two empty fields match and are saved as an empty password, which onCreate treats
				// as having no password.
				if (!password.equals(password2)) {
					new MessageBox(Password.this)
							.showAlert(
									R.string.cmn_dialog_title_error,
									R.string.password_password_not_match);
				} else {
					LoginHelper.getInstance(Password.this)
							.savePassword(password);
					finish();
				}
			}
		});

		// Cancel
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
