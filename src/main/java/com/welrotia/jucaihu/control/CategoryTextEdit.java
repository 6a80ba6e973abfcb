/*
 * Turns a non-editable text field into a two-level picker: a tap opens a dialog holding an
 * expandable list of category names, each with its subcategory names beneath. setCategories loads
 * each category's subcategories, hands the parallel name lists to setData, which installs a new
 * adapter, and preselects the first subcategory when one exists. Picking a row highlights it,
 * writes "group - child" into the field, stores both positions and closes the dialog. The id
 * getters turn those stored positions back into ids through the categories list and a fresh
 * subcategory lookup, so they depend on setCategories having run and on lookups keeping the same
 * order.
 */
package com.welrotia.jucaihu.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryTextEdit extends EditText{

	/**
	 * Parallel name lists: listChild at index i holds the subcategory names shown under listGroup
	 * at index i.
	 */
	List<String> listGroup = new ArrayList<String>();
	List<List<String>> listChild = new ArrayList<List<String>>();
	private Dialog categoryDialog;
	/**
	 * Row highlighted by the last pick; it stays null until the first child click.
	 */
	private View viewListLastSelected;
	/**
	 * Positions, not ids, of the current selection within listGroup and listChild.
	 */
	int selectedCategoryIndex;
	int selectedSubCategoryIndex;
	public CategoryTextEdit(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}
	
	public CategoryTextEdit(Context context)
	{
		super(context);
		init(context);
	}
	
	public CategoryTextEdit(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	void init(Context context){
		// Without focus the field cannot take typed text, so a tap only fires the click listener
		// that opens the dialog.
		setFocusable(false);
		View viewList = LayoutInflater.from(getContext()).inflate(R.layout.cmn_category_text_edit_dialog,
				null);
		// The dialog and its list are built once per view and reused by every tap and by each
		// setData call.
		categoryDialog = new Dialog(getContext());
        categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        categoryDialog.setContentView(viewList);
        ExpandableListView expandableListView = (ExpandableListView) viewList.findViewById(R.id.elvForDialog);
        setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				categoryDialog.show();
			}
		});
        
       
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(
					ExpandableListView parent, View view,
					final int groupPosition, final int childPosition, long id)
					throws RuntimeException {
				// On the first pick viewListLastSelected is still null, so the reset below throws
				// and the empty catch lets the new row be highlighted anyway.
				parent.clearChildFocus(viewListLastSelected);
				try{
					viewListLastSelected.setBackgroundDrawable(null);
					((TextView)viewListLastSelected).setTextColor(0xff0081cc);
				}
				catch(Exception exception){}
				view.setBackgroundColor(0xff0081cc);
				((TextView)view).setTextColor(Color.WHITE);
				viewListLastSelected = view;

				// For group "Food" at position 0 and child "Lunch" at position 2, the field shows
				// "Food - Lunch" and the indexes become 0 and 2.
				setText(listGroup.get(groupPosition).toString()+" - "+listChild.get(groupPosition).get(childPosition).toString());
				selectedCategoryIndex = groupPosition;
				selectedSubCategoryIndex = childPosition;
				categoryDialog.dismiss();
				// Returning false reports the click to the list as not handled.
				return false;
			}
			

		});
	}
	
	/**
	 * The index comes from a child click or from setSelectedSubCategory, and categories must
	 * already be set.
	 */
	public String getSelectedCategoryId(){
		return categories.get(selectedCategoryIndex).getId();
		
	}
	
	/**
	 * Reloads the subcategories of the selected category and takes the stored position, which
	 * matches only if this lookup returns them in the order setCategories saw.
	 */
	public String getSelectedSubCategoryId(){
		return SubCategory.getByCategoryId(getContext(), getSelectedCategoryId()).get(selectedSubCategoryIndex).getId();
	}
	
	public void setSelectedSubCategory(SubCategory subCategory){
		// indexOf compares with equals, so the freshly loaded category must equal its entry in
		// categories; if none does, the index is -1.
		selectedCategoryIndex = categories.indexOf(Category.getById(getContext(), subCategory.getCategoryId()));
		selectedSubCategoryIndex = SubCategory.getByCategoryId(getContext(), subCategory.getCategoryId()).indexOf(subCategory);
		this.setText(Category.getById(getContext(), subCategory.getCategoryId()).getName()+" - "+subCategory.getName());
	}

	/**
	 * A null id, or one with no matching subcategory, leaves the current selection and text as
	 * they were.
	 */
	public void setSelectedSubCategoryId(String subcategory_id){
		if(subcategory_id != null && SubCategory.getById(getContext(), subcategory_id) != null)
			setSelectedSubCategory(SubCategory.getById(getContext(), subcategory_id));
	}
	
	List<Category> categories;
	public void setCategories(List<Category> cs){
		categories = cs;
		List<String> categoryArray = new ArrayList<String>();
		List<List<String>> subCategoryArray = new ArrayList<List<String>>();
		for(Category category : categories){
			categoryArray.add(category.getName());
			List<String>list= new ArrayList<String>();
			// A category with no subcategories still gets an empty child list, which keeps both
			// lists the same length.
			for(SubCategory subCategory : SubCategory.getByCategoryId(getContext(), category.getId())){
				list.add(subCategory.getName());
			}
			subCategoryArray.add(list);
		}
		
		setData(categoryArray, subCategoryArray);
		// Preselects the first subcategory of the first category; with no categories, or none
		// under the first, the text and indexes stay unchanged.
		if(categories.size() >0 
				&& SubCategory.getByCategoryId(getContext(), categories.get(0).getId()).size() >0)
				setSelectedSubCategory(SubCategory.getByCategoryId(getContext(), categories.get(0).getId()).get(0));

		
	}
	
	/**
	 * Builds a fresh adapter on each call, so the dialog shows the latest lists; the stored
	 * selection indexes are not reset here.
	 */
	public void setData(List<String> listGroup,List<List<String>> listChild){
		this.listChild = listChild;
		this.listGroup = listGroup;
		ExpandableListView expandableListView = (ExpandableListView) categoryDialog.findViewById(R.id.elvForDialog);
    	CategoryExpandableListAdapter mAdapter = new CategoryExpandableListAdapter(
    			getContext(),
    			listGroup,
    			listChild);
    	expandableListView.setAdapter(mAdapter); 
	}
	
	/**
	 * Maps the two name lists onto list rows; each group and child row is a new TextView from
	 * getGenericView, and convertView is not reused.
	 */
	public class CategoryExpandableListAdapter extends BaseExpandableListAdapter{

		Context activity;
		List<String> listGroup = new ArrayList<String>();
		List<List<String>> listChild = new ArrayList<List<String>>();
		
		public CategoryExpandableListAdapter(Context activity,
				List<String> listGroup,
		    	List<List<String>> listChild){
		    
		    this.activity = activity;
		    this.listGroup = listGroup;
		    this.listChild = listChild;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listChild.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			Log.v("LH", "ChildID: "+childPosition);
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listChild.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String string = listChild.get(groupPosition).get(childPosition);
			View view = getGenericView(string);
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			Log.v("LH", "GroupID: "+groupPosition);
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
				String string = listGroup.get(groupPosition);
				return getGenericView(string);
		}

		/**
		 * Ids are plain positions, which change when the lists are replaced, so they are not
		 * declared stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
	        // Child rows must be selectable to deliver the clicks handled in init.
	        return true;	
	    }
		
		public TextView getGenericView(String name) {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
														ViewGroup.LayoutParams.FILL_PARENT, 64);

			// The layout params end with a height of 65 pixels, replacing the 64 passed to the
			// constructor.
			lp.height = 65;
			TextView textView = new TextView(activity);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Set the text starting position
			textView.setPadding(55, 0, 0, 0);
			textView.setHeight(36);
			//Change text color
			textView.setTextColor(Color.BLACK);
			textView.setText(name);
			textView.setTextSize(20);
			return textView;
		}	
	}
}
