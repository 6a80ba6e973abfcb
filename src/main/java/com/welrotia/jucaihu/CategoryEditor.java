/*
 * Provides a form to create a category or to edit an existing one's name and kind. Started with a
 * non-empty "categoryId" extra, it loads that category, locks the kind spinner and hides the
 * "continue" button. Otherwise it preselects the kind named by the "kind" extra. saveCategory
 * validates the form and then creates or updates the category. OK saves and closes the screen,
 * while continue saves and clears the name for the next entry.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Category;

public class CategoryEditor extends Activity {
	/**
	 * Set only in onCreate. It decides between update and create in saveCategory and whether the
	 * continue button is shown.
	 */
	Boolean isEditing = false;
	String categoryId = null;
	/**
	 * This value is overwritten by the "kind" extra whenever extras are present. It is read only
	 * to preselect the spinner when creating a category.
	 */
	String defaultKind = "expense";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_editor);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.category_kind_texts, R.layout.cmn_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spKind = (Spinner)findViewById(R.id.spinner_kind);
		spKind.setAdapter(adapter);
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			this.categoryId = bundle.getString("categoryId");
			this.defaultKind = bundle.getString("kind");
			
			// Editing mode needs an id that is neither null nor empty; an empty id is treated the
			// same as a new category.
			if (this.categoryId != null && !this.categoryId.equals("")) {
				isEditing = true;
				final EditText etName = (EditText)findViewById(R.id.edittext_name);
				Category category = Category.getById(this, categoryId);
				
				etName.setText(category.getName());
				spKind.setSelection(Category.getKindIndexByValue(this, category.getKind()));
				// A category's kind cannot be changed once it exists, so the spinner is disabled
				// while editing.
				spKind.setEnabled(false);
			} else {
				spKind.setSelection(Category.getKindIndexByValue(this, 
					this.defaultKind));
			}
		}
		Button btnOK = (Button)findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (saveCategory() == true) {
					CategoryEditor.this.finish();
				}
			}
		});
		
		Button btnContinue = (Button)findViewById(R.id.btn_continue);
		if (isEditing) {
			btnContinue.setVisibility(View.GONE);
		} else {
			btnContinue.setVisibility(View.VISIBLE);
		}
		
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveCategory() == true) {
					ToastHelper.show(CategoryEditor.this, getResources().getString(
							R.string.cmn_editor_continue_after_save));
					EditText etName = (EditText)findViewById(R.id.edittext_name);
					// Only the name is cleared, so the chosen kind stays selected for the next
					// category.
					etName.setText("");
				}
			}	
		});
	}
	
	private Boolean saveCategory() {
		final EditText etName = (EditText)findViewById(R.id.edittext_name);
		final Spinner spnKind = (Spinner)findViewById(R.id.spinner_kind);
		
		String name = etName.getText().toString();
		// The spinner shows display text, which is converted back to the stored kind value before
		// validating and saving.
		String kind = Category.getKindValueByText(this, spnKind.
				getSelectedItem().toString());
		
		if (name.length() == 0) {
			ToastHelper.show(this, getResources().getString(
					R.string.category_editor_name_required)); 
			return false;
		} else if (Category.existByName(this, name, categoryId, kind)) {
			ToastHelper.show(this, getResources().getString(
					R.string.category_editor_name_exists)); 
			return false;
		} else {
			Category category;
			// When editing, the category is reloaded by id and updated; otherwise a new one is
			// built and created.
			if (isEditing) {
				category = Category.getById(this, categoryId);
			} else {
				category = new Category(this);
			}
			
			category.setName(name);
			category.setKind(kind);
			
			if (isEditing) {
				category.update();
			} else {
				category.create();
			}
		}
		
		return true;
	}
}
