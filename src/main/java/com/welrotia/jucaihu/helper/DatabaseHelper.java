/*
 * Opens the app's SQLite file at schema version 1 and seeds it with default records; onCreate and
 * onUpgrade do nothing, so no tables are created here. init fills accounts, borrowers, expense and
 * income categories with their subcategories, and members from string-array resources, each model
 * saving itself through create. It then stamps one fixed version value on all five tables.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;
import com.welrotia.jucaihu.model.SubCategory;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "jucaihu.db";
	private final Context context;
	/**
	 * Opens the named database file; the one-argument constructor uses the app's default file.
	 */
	public DatabaseHelper(Context context, String dbName) {
		super(context, dbName, null, 1);
		this.context = context;
	}

	public DatabaseHelper(Context context) {
		this(context, DB_NAME);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void init(){
		
		// Seeding runs only while no account exists, so calling init again after the first run
		// adds nothing.
		if(Account.getAll(context).size()>0){
			//already exist
			return;
		}
		
		String[] names = context.getResources().getStringArray(R.array.wizard_default_account_name);
		
		for(int i = 0; i< names.length; i++){
			Account account = new Account(context);
			account.setId(getIdString(i+1));
			account.setName(names[i]);
			// The first default account is cash, every later one a card.
			if(i==0){
				account.setKind("cash");
			}else{
				account.setKind("card");
			}
			
			account.setAmount(0);
			account.setDescription(names[i]);
			account.create();
		}
		names = context.getResources().getStringArray(R.array.wizard_default_borrower_name);
		
		for(int i = 0; i< names.length; i++){
			Borrower borrower = new Borrower(context);
			borrower.setId(getIdString(i+1));
			borrower.setName(names[i]);
			borrower.setDescription(names[i]);
			borrower.create();
		}
		
		names = context.getResources().getStringArray(R.array.wizard_default_expense_category_name);
		// Category and subcategory ids keep counting across both kinds: with three expense
		// categories, the first income category gets id 04, and subcategory ids run on across
		// every category.
		int categoryCount = 1;
		int subCategoryCount = 1;
		for(int i = 0; i< names.length; i++){
			Category category = new Category(context);
			category.setId(getIdString(categoryCount));
			category.setName(names[i]);
			category.setKind("expense");
			category.setDescription(names[i]);
			category.create();
			
			// Each category needs a string array named by its position within its kind, suffix 01
			// for the first, and income restarts at 01 though its category ids do not. A missing
			// array gives identifier 0, and getStringArray then throws
			// Resources.NotFoundException.
			int	id = context.getResources().getIdentifier("wizard_default_sub_expense_category_name_"+getIdString(i+1), "array", context.getPackageName());
			String[] subNames = context.getResources().getStringArray(id);
			for(int j = 0; j< subNames.length; j++){
				SubCategory subCategory = new SubCategory(context);
				subCategory.setId(getIdString(subCategoryCount));
				subCategory.setCategoryId(getIdString(categoryCount));
				subCategory.setName(subNames[j]);
				subCategory.setKind("expense");
				subCategory.setDescription(subNames[j]);
				subCategory.create();
				subCategoryCount++;
			}
			categoryCount++;
		}
		names = context.getResources().getStringArray(R.array.wizard_default_income_category_name);
		for(int i = 0; i< names.length; i++){
			Category category = new Category(context);
			category.setId(getIdString(categoryCount));
			category.setName(names[i]);
			category.setKind("income");
			category.setDescription(names[i]);
			category.create();
			
			int	id = context.getResources().getIdentifier("wizard_default_sub_income_category_name_"+getIdString(i+1), "array", context.getPackageName());
			String[] subNames = context.getResources().getStringArray(id);
			for(int j = 0; j< subNames.length; j++){
				SubCategory subCategory = new SubCategory(context);
				subCategory.setId(getIdString(subCategoryCount));
				subCategory.setCategoryId(getIdString(categoryCount));
				subCategory.setName(subNames[j]);
				subCategory.setKind("income");
				subCategory.setDescription(subNames[j]);
				subCategory.create();
				subCategoryCount++;
			}
			categoryCount++;
		}
		names = context.getResources().getStringArray(R.array.wizard_default_member_name);
		
		for(int i = 0; i< names.length; i++){
			Member member = new Member(context);
			member.setId(getIdString(i+1));
			member.setName(names[i]);

			member.setDescription(names[i]);
			member.create();
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		SQLiteDatabase db = dbHelper.getReadableDatabase();	
		
		// Every row in these tables, seeded or not, gets the same fixed version value.
		db.execSQL("update tbl_account set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_borrower set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_category set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_sub_category set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_member set version='2007-07-07 07:07:07'");
		db.close();
		dbHelper.close();

	}


	/**
	 * Pads ids below 10 with one zero: 7 gives "07", 12 gives "12", and 100 stays three digits.
	 */
	private String getIdString(int n){
		return n<10? "0"+String.valueOf(n):String.valueOf(n);
	}
}
