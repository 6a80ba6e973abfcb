/*
 * Adds a member, or renames one when the intent carries a non-empty memberId; that id loads the
 * current name and hides the Continue button. Both buttons call saveMember, which validates the
 * name, then updates or creates the member. OK then closes the screen, while Continue clears the
 * field for the next entry.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Member;

public class MemberEditor extends Activity {

	/**
	 * Set only in onCreate; saveMember uses it to choose update over create.
	 */
	Boolean isEditing = false;
	String memberId = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_editor);

		// Get member id from bundle
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			memberId = bundle.getString("memberId");
			if (memberId != null && memberId.length() > 0) {
				isEditing = true;
				EditText etName = (EditText) findViewById(R.id.edittext_name);
				Member member = Member.getById(MemberEditor.this,
						memberId);
				etName.setText(member.getName());
			}
		}

		// Save button
		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (saveMember()) {
					finish();
				}
			}
		});

		// Continue button
		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		if (isEditing) {
			btnContinue.setVisibility(View.GONE);
		} else {
			btnContinue.setVisibility(View.VISIBLE);
		}

		btnContinue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (saveMember()) {
					ToastHelper.show(
							MemberEditor.this,
							getResources().getString(
									R.string.cmn_editor_continue_after_save));

					// clear the value of edittext
					EditText etName = (EditText) findViewById(R.id.edittext_name);
					etName.setText("");
				}
			}
		});
	}

	/**
	 * Save member
	 */
	private Boolean saveMember() {
		Boolean ret = false;

		// Name
		EditText etName = (EditText) findViewById(R.id.edittext_name);
		String name = etName.getText().toString();

		// Only an empty name is rejected; a name of spaces passes this check.
		if (name.length() == 0) {
			ToastHelper.show(
					this,
					getResources().getString(
							R.string.member_editor_name_required));
		} else if (Member.existByName(MemberEditor.this, name, memberId)) {
			ToastHelper.show(this, getResources().getString(
					R.string.member_editor_name_exists));
		} else {
			Member member;

			if (isEditing) {
				// In edit mode the member is fetched again by id, not reused from onCreate.
				member = Member.getById(MemberEditor.this, memberId);
			} else {
				member = new Member(this);
			}

			member.setName(etName.getText().toString());

			// Update or add
			if (isEditing) {
				member.update();
			} else {
				member.create();
			}

			// Returns true only after a create or update; a failed check leaves the screen open
			// with the name unchanged.
			ret = true;
		}

		return ret;
	}
}
