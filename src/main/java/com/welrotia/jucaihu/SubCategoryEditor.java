/*
 * Adds or edits a sub-category: an intent extra subCategoryId selects edit mode, and otherwise
 * categoryId names the parent for a new one. The kind (expense by default) is taken from that
 * sub-category or category, and the spinner lists the categories of that kind in the order
 * getByKind returns them. saveCategory validates the name, then updates the loaded sub-category or
 * creates one under the spinner's selected category. OK saves and closes, while Continue, shown
 * only when adding, saves and clears the name for the next entry.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryEditor extends Activity {
	
	Boolean isEditing = false; // false: new ; true: edit
	String categoryId = null;
	String subCategoryId = null;
	String kind = "expense";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sub_category_editor);
		
		//初始化分类
		
		Bundle data = getIntent().getExtras();
		if(data != null){
			subCategoryId = data.getString("subCategoryId");
			categoryId = data.getString("categoryId");
			// A null or empty subCategoryId both mean adding a new sub-category.
			if(subCategoryId != null && subCategoryId.length() > 0){
				isEditing = true;
			}
			if (isEditing){
				kind = SubCategory.getById(this, subCategoryId).getKind();
			}else{
				kind = Category.getById(this, categoryId).getKind();
			}
			
	        Spinner spCategory = (Spinner) this.findViewById(R.id.sp_category);
			List<String> categoryNames = new ArrayList<String>();
	        List<Category> categorys = Category.getByKind(this, kind);
	        for(Category category: categorys) {
	        	categoryNames.add(category.getName());
	        }
	        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, categoryNames);
	        adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	        spCategory.setAdapter(adapterCategory);
	        
	        System.err.println(Category.getAll(this).indexOf(Category.getById(this, categoryId)));
	        if(categoryId != null && categoryId.length() > 0){
	        	// The spinner position is the parent's index in the same kind-filtered list, so
	        	// positions match the order shown.
	        	spCategory.setSelection(Category.getByKind(this, kind).indexOf(Category.getById(this, categoryId)));
	        }else{
		        // Without a categoryId, the parent is found through the sub-category being edited.
		        spCategory.setSelection(Category.getByKind(this, kind).indexOf(Category.getById(this, SubCategory.getById(this, subCategoryId).getCategoryId())));
	        }
        
			// 编辑时，初始化名称

			if (subCategoryId != null && subCategoryId.length() > 0) {
				EditText etName = (EditText) findViewById(R.id.edittext_name);
				SubCategory subCategory = SubCategory.getById(this, subCategoryId);
				etName.setText(subCategory.getName());

				// In edit mode the parent cannot be changed, and saveCategory never reassigns
				// categoryId on update.
				spCategory.setEnabled(false);
			}
		}
		
		// 确定
		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean resultSave = saveCategory();
				if(resultSave){
					finish();					
				}
			}
		});

		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		// 编辑时，不显示连续添加
		if(isEditing){
			btnContinue.setVisibility(View.GONE);
		}else{
			btnContinue.setVisibility(View.VISIBLE);
		}
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean resultSave = saveCategory();
				if(resultSave){
					// 显示Toast
					ToastHelper.show(SubCategoryEditor.this, getResources().getString(R.string.cmn_editor_continue_after_save));

					// 清空名称
					EditText editText = (EditText) findViewById(R.id.edittext_name);
					editText.setText("");
				}
			}
		});

	}

	// 保存，返回是否成功保存
	private Boolean saveCategory() {
		EditText etName = (EditText) findViewById(R.id.edittext_name);
		Spinner spnCategory = (Spinner) findViewById(R.id.sp_category);

		// 名称
		String name = etName.getText().toString();
		if (name.length() == 0) {
			ToastHelper.show(this, R.string.sub_category_editor_name_required);
			return false;
		} else if(SubCategory.existByName(this, name, subCategoryId)) {
			ToastHelper.show(this, R.string.sub_category_editor_name_exists);
			return false;
		} else {
			
			SubCategory subCategory = null;
	
			// 赋值
			if (isEditing) {
				subCategory = SubCategory.getById(this, subCategoryId);
			} else {
				subCategory = new SubCategory(this);
				// The selected position is mapped back through a fresh getByKind call, which
				// relies on it returning categories in the same order as when the spinner was
				// filled.
				Category category = Category.getByKind(this,kind).get(spnCategory.getSelectedItemPosition());
				String categoryId = category.getId();
				subCategory.setCategoryId(categoryId);
			}
			// Kind is reassigned on every save, so an edited sub-category keeps the kind resolved
			// in onCreate.
			subCategory.setKind(kind);
			subCategory.setName(name);
			
			if (isEditing) {
				subCategory.update();
			} else {
				subCategory.create();
			}
			
			
			return true;
		}
	}

}
