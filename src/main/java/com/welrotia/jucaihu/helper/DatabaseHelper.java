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
		
		if(Account.getAll(context).size()>0){
			//already exist
			return;
		}
		
		String[] temp = context.getResources().getStringArray(R.array.wizard_default_account_name);
		
		for(int i = 0; i< temp.length; i++){
			Account account = new Account(context);
			account.setId(getIdString(i+1));
			account.setName(temp[i]);
			if(i==0){
				account.setKind("cash");
			}else{
				account.setKind("card");
			}
			
			account.setAmount(0);
			account.setDescription(temp[i]);
			account.create();
		}
		temp = context.getResources().getStringArray(R.array.wizard_default_borrower_name);
		
		for(int i = 0; i< temp.length; i++){
			Borrower account = new Borrower(context);
			account.setId(getIdString(i+1));
			account.setName(temp[i]);
			account.setDescription(temp[i]);
			account.create();
		}
		
		temp = context.getResources().getStringArray(R.array.wizard_default_expense_category_name);
		int count1 = 1;
		int count2 = 1;
		for(int i = 0; i< temp.length; i++){
			Category account = new Category(context);
			account.setId(getIdString(count1));
			account.setName(temp[i]);
			account.setKind("expense");
			account.setDescription(temp[i]);
			account.create();
			
			int	id = context.getResources().getIdentifier("wizard_default_sub_expense_category_name_"+getIdString(i+1), "array", context.getPackageName());
			String[] sub_temp = context.getResources().getStringArray(id);
			for(int j = 0; j< sub_temp.length; j++){
				SubCategory sub_account = new SubCategory(context);
				sub_account.setId(getIdString(count2));
				sub_account.setCategoryId(getIdString(count1));
				sub_account.setName(sub_temp[j]);
				sub_account.setKind("expense");
				sub_account.setDescription(sub_temp[j]);
				sub_account.create();
				count2++;
			}
			count1++;
		}
		temp = context.getResources().getStringArray(R.array.wizard_default_income_category_name);
		for(int i = 0; i< temp.length; i++){
			Category account = new Category(context);
			account.setId(getIdString(count1));
			account.setName(temp[i]);
			account.setKind("income");
			account.setDescription(temp[i]);
			account.create();
			
			int	id = context.getResources().getIdentifier("wizard_default_sub_income_category_name_"+getIdString(i+1), "array", context.getPackageName());
			String[] sub_temp = context.getResources().getStringArray(id);
			for(int j = 0; j< sub_temp.length; j++){
				SubCategory sub_account = new SubCategory(context);
				sub_account.setId(getIdString(count2));
				sub_account.setCategoryId(getIdString(count1));
				sub_account.setName(sub_temp[j]);
				sub_account.setKind("income");
				sub_account.setDescription(sub_temp[j]);
				sub_account.create();
				count2++;
			}
			count1++;
		}
		temp = context.getResources().getStringArray(R.array.wizard_default_member_name);
		
		for(int i = 0; i< temp.length; i++){
			Member account = new Member(context);
			account.setId(getIdString(i+1));
			account.setName(temp[i]);

			account.setDescription(temp[i]);
			account.create();
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		SQLiteDatabase db = dbHelper.getReadableDatabase();	
		
		db.execSQL("update tbl_account set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_borrower set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_category set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_sub_category set version='2007-07-07 07:07:07'");
		db.execSQL("update tbl_member set version='2007-07-07 07:07:07'");
		db.close();
		dbHelper.close();

	}


	private String getIdString(int n){
		return n<10? "0"+String.valueOf(n):String.valueOf(n);
	}
}
