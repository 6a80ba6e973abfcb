/*
 * Bill is a single money record (income, expense, transfer, lend, borrow, refund or repay) stored
 * as a row of tbl_bill, and the class carries its fields plus static queries over that table.
 * Reads go through getById, getByCondition, getCountByCondition and getSummary, and each row is
 * turned into a Bill by convert. The sign of the amount is fixed by the kind in setAmount, so that
 * class-wide totals over amount give net values. create, update and remove each open and close
 * their own database connection, then reset the static cache through clear.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DatabaseHelper;
import com.welrotia.jucaihu.helper.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Bill extends Model {

	/**
	 * Kind strings stored in the kind column; setAmount gives EXPENSE, TRANSFER, LEND and REPAY a
	 * negative amount and every other kind a positive one.
	 */
	public static String INCOME = "income";
	public static String EXPENSE = "expense";
	public static String TRANSFER = "transfer";
	public static String LEND = "lend";
	public static String BORROW = "borrow";
	public static String REFUND = "refund";
	public static String REPAY = "repay";

	private String id;
	private String title;
	private String date;
	private String month;
	private double amount;
	private String accountId;
	/**
	 * Optional links default to empty strings, so a bill saved without setting them stores ""
	 * rather than null.
	 */
	private String toAccountId = "";
	private String categoryId = "";
	private String subCategoryId = "";
	private String borrowerId = "";
	private String description = "";
	private String kind;
	private String memberId;
	Context context;
	/**
	 * Shared across all Bill instances; create, update and remove reset it to null through clear.
	 */
	static List<Bill> cache;

	public Bill(Context context) {
		this.context = context;
	}

	/**
	 * Looks the value up in the parallel resource arrays bill_kind_values and bill_kind_texts, and
	 * the shared Model helper maps it to the text at the same position.
	 */
	public static String getKindTextByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] kindTexts = res.getStringArray(R.array.bill_kind_texts);
		String[] kindValues = res.getStringArray(R.array.bill_kind_values);
		return getKindTextByValue(kindTexts, kindValues, value);
	}

	public static String getKindValueByText(Context context, String text) {
		Resources res = context.getResources();
		String[] kindTexts = res.getStringArray(R.array.bill_kind_texts);
		String[] kindValues = res.getStringArray(R.array.bill_kind_values);
		return getKindValueByText(kindTexts, kindValues, text);
	}
	
	/**
	 * Finds the position of the value in bill_kind_values.
	 */
	public static int  getKindIndexByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] kindValues = res.getStringArray(R.array.bill_kind_values);
		return getKindIndexByValue(kindValues, value);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Also derives month from the date through DateHelper, so month follows any new date unless
	 * setMonth is called afterwards.
	 */
	public void setDate(String date) {
		this.date = date;
		this.month = DateHelper.formatMonth(date);
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMemberId() {
		return memberId;
	}

	public Member getMember() {
		return Member.getById(this.context, memberId);
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Rounds half-up to two decimals, then forces the sign from kind, so kind must already be set.
	 * Example: kind EXPENSE and 7.125 gives 7.13, stored as -7.13; kind INCOME and -7.125 gives
	 * 7.13.
	 */
	public void setAmount(double amount) {
		BigDecimal b = new BigDecimal(amount);
		amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (this.kind.equals(Bill.EXPENSE) || this.kind.equals(Bill.TRANSFER)
				|| this.kind.equals(Bill.LEND) || this.kind.equals(Bill.REPAY)) {
			amount = -1 * Math.abs(amount);
		} else {
			amount = Math.abs(amount);
		}
		this.amount = amount;
	}

	public String getAccountId() {
		return accountId;
	}

	public Account getAccount() {
		return Account.getById(this.context, accountId);
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public Account getToAccount() {
		return Account.getById(this.context, this.toAccountId);
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public Category getCategory() {
		return Category.getById(this.context, this.categoryId);
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSubCategoryId() {
		return subCategoryId;
	}

	public SubCategory getSubCategory() {
		return SubCategory.getById(this.context, this.subCategoryId);
	}

	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}

	public String getBorrowerId() {
		return borrowerId;
	}

	public Borrower getBorrower() {
		return Borrower.getById(this.context, borrowerId);
	}

	public void setBorrowerId(String borrowerId) {
		this.borrowerId = borrowerId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static void clear() {
		cache = null;
	}

	/**
	 * Binds the id as a query argument and returns the first matching row, or null when no row has
	 * that id.
	 */
	public static Bill getById(Context context, String aid) {
		Bill bill = null;
		DatabaseHelper maHelper = new DatabaseHelper(context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "select id,amount,title,description,date,month,category_id,sub_category_id,account_id,to_account_id,borrower_id,member_id,kind from tbl_bill";
		sql += " where id=?";
		Cursor cursor = dbw.rawQuery(sql, new String[] { String.valueOf(aid) });
		while (cursor.moveToNext()) {
			bill = Bill.convert(context, cursor);
			break;
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return bill;
	}

	/**
	 * Overloads pass 0 for limit and offset, and 0 means the clause is left out.
	 */
	public static List<Bill> getByCondition(Context context, String whereStr) {
		return getByCondition(context, whereStr, 0, 0);
	}

	public static List<Bill> getByCondition(Context context, String whereStr,
			int limit) {
		return getByCondition(context, whereStr, limit, 0);
	}

	/**
	 * whereStr is placed into the SQL as given, after "where". Rows come newest date first, with
	 * created_time breaking ties within a day. Example: limit 20 and offset 40 fetch the third
	 * page of twenty.
	 */
	public static List<Bill> getByCondition(Context context, String whereStr,
			int limit, int offset) {
		List<Bill> data = new ArrayList<Bill>();
		DatabaseHelper maHelper = new DatabaseHelper(context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "select id,amount,title,description,date,month,category_id,sub_category_id,account_id,to_account_id,borrower_id,member_id,kind from tbl_bill";
		if (whereStr != null && whereStr.length() > 0) {
			sql += " where " + whereStr;
		}
		sql += " order by date desc, created_time desc";
		if (limit > 0) {
			sql += " limit " + limit + " ";
		}
		if (offset > 0) {
			sql += " offset " + offset + " ";
		}
		Cursor cursor = dbw.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Bill a = Bill.convert(context, cursor);
			data.add(a);
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return data;
	}

	/**
	 * Counts rows matching the same raw where clause as getByCondition, giving 0 if the cursor has
	 * no row.
	 */
	public static int getCountByCondition(Context context, String whereStr) {
		int count = 0;
		DatabaseHelper maHelper = new DatabaseHelper(context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "select count(*) from tbl_bill";
		if (whereStr != null && whereStr.length() > 0) {
			sql += " where " + whereStr;
		}
		Cursor cursor = dbw.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return count;
	}

	/**
	 * Returns {expense total, income total} for the matching bills. Since expenses are stored
	 * negative, the first value is zero or negative. Example: expenses -30 and -20 with income 100
	 * give {-50, 100}. A kind with no rows leaves its slot at 0.
	 */
	public static Float[] getSummary(Context context, String whereStr) {
		Float[] data = { 0.0F, 0.0F };
		DatabaseHelper maHelper = new DatabaseHelper(context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		// The caller's condition is joined with "and", so it narrows the kind filter instead of
		// replacing it.
		String sql = "select kind ,total(amount) from tbl_bill where (kind='expense' or kind='income')";

		if (whereStr != null && whereStr.length() > 0) {
			sql += " and " + whereStr;
		}
		sql += " group by kind";
		Cursor cursor = dbw.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String kind = cursor.getString(0);
			if (kind.equals(Bill.EXPENSE)) {
				data[0] = cursor.getFloat(1);
			} else if (kind.equals(Bill.INCOME)) {
				data[1] = cursor.getFloat(1);
			}
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return data;
	}

	/**
	 * Builds a Bill from the current cursor row by column name, so the select list must include
	 * every column read here.
	 */
	static Bill convert(Context context, Cursor cursor) {
		Bill bill = new Bill(context);
		bill.setId(cursor.getString(cursor.getColumnIndex("id")));
		// Kind is set before amount because setAmount reads it to choose the sign.
		bill.setKind(cursor.getString(cursor.getColumnIndex("kind")));
		bill.setDate(cursor.getString(cursor.getColumnIndex("date")));
		// Overwrites the month that setDate derived with the stored month column.
		bill.setMonth(cursor.getString(cursor.getColumnIndex("month")));
		bill.setTitle(cursor.getString(cursor.getColumnIndex("title")));

		double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
		bill.setAmount(amount);

		bill.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
		bill.setToAccountId(cursor.getString(cursor
				.getColumnIndex("to_account_id")));
		bill.setCategoryId(cursor.getString(cursor
				.getColumnIndex("category_id")));
		bill.setSubCategoryId(cursor.getString(cursor
				.getColumnIndex("sub_category_id")));
		bill.setBorrowerId(cursor.getString(cursor
				.getColumnIndex("borrower_id")));
		bill.setMemberId(cursor.getString(cursor.getColumnIndex("member_id")));
		bill.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		return bill;
	}

	/**
	 * Always inserts under a freshly generated UUID, whatever id the object holds, and this
	 * object's id is not set to it.
	 */
	public void create() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		UUID uuid = UUID.randomUUID();
		String sql = "insert into tbl_bill(id,amount,title,category_id,sub_category_id,account_id,to_account_id,borrower_id,member_id,description,date,month,kind)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		dbw.execSQL(sql, new Object[] { uuid.toString(), this.amount,
				this.title, this.categoryId, this.subCategoryId,
				this.accountId, this.toAccountId, this.borrowerId,
				this.memberId, this.description, this.date, this.month,
				this.kind });
		dbw.close();
		maHelper.close();
		Bill.clear();
	}

	/**
	 * Deletes the row whose id equals this object's id.
	 */
	public void remove() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "DELETE FROM tbl_bill where id=?";
		dbw.execSQL(sql, new Object[] { id });
		dbw.close();
		maHelper.close();
		Bill.clear();
	}

	/**
	 * Writes every stored column except id, matching the row by this object's id.
	 */
	public void update() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "UPDATE tbl_bill SET amount=?,title = ?,category_id=?"
				+ ",sub_category_id=?,account_id=?,to_account_id=?"
				+ ", description=?,date=?,month=?,kind=?"
				+ ",borrower_id=?,member_id=? WHERE id =?";
		dbw.execSQL(sql, new Object[] { this.amount, this.title,
				this.categoryId, this.subCategoryId, this.accountId,
				this.toAccountId, this.description, this.date, this.month,
				this.kind, this.borrowerId, this.memberId, this.id });
		dbw.close();
		maHelper.close();
		Bill.clear();
	}

}
