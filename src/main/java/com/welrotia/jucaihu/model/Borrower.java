/*
 * Borrower is a named counterparty for lending and borrowing, stored in tbl_borrower, with totals
 * worked out from the bills linked to it. getAll loads every borrower once into a static cache,
 * and getById and existByName search that list; create, update and remove reset it through clear.
 * getTotal makes an unsaved pseudo-borrower with id "total", which makes getAmount and getBalance
 * sum across all borrowers instead of one. Amounts come straight from the signed amount column
 * that Bill writes.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Borrower extends Model {
	private String id;
	private String name;
	private String description;
	private int sort;
	Context context;
	/**
	 * Null means not loaded; the next getAll rebuilds it from the database.
	 */
	static List<Borrower> cache;

	public Borrower(Context context) {
		this.context = context;
	}

	/**
	 * Maps a value to its text through the parallel borrower_kind_values and borrower_kind_texts
	 * resource arrays.
	 */
	public static String getKindTextByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] kindTexts = res.getStringArray(R.array.borrower_kind_texts);
		String[] kindValues = res.getStringArray(R.array.borrower_kind_values);
		return getKindTextByValue(kindTexts, kindValues, value);
	}

	public static String getKindValueByText(Context context, String text) {
		Resources res = context.getResources();
		String[] kindTexts = res.getStringArray(R.array.borrower_kind_texts);
		String[] kindValues = res.getStringArray(R.array.borrower_kind_values);
		return getKindValueByText(kindTexts, kindValues, text);
	}
	
	public static int getKindIndexByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] kindValues = res.getStringArray(R.array.borrower_kind_values);
		return getKindIndexByValue(kindValues, value);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Sums the bills of this kind for the borrower; the same pattern serves repay, lend and
	 * refund.
	 */
	public double getBorrow() {
		return this.getAmount(Bill.BORROW);
	}

	public double getRepay() {
		return this.getAmount(Bill.REPAY);
	}

	public double getLend() {
		return this.getAmount(Bill.LEND);
	}

	public double getRefund() {
		return this.getAmount(Bill.REFUND);
	}

	/**
	 * The special id "total" drops the borrower filter and sums the kind across every bill. SQLite
	 * total() returns 0.0 when nothing matches, so an unknown borrower gives 0.
	 */
	public double getAmount(String kind) {
		double amount = 0;
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql;
		String[] args;
		if (id.equals("total")) {
			sql = "SELECT total(amount) FROM tbl_bill WHERE  (kind=? );";
			args = new String[] { kind };
		} else {
			sql = "SELECT total(amount) FROM tbl_bill WHERE  borrower_id=? and (kind=? );";
			args = new String[] { id, kind };
		}
		Cursor cursor = dbw.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			amount = cursor.getDouble(0);
			break;
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return amount;
	}

	/**
	 * Nets the signed amounts, where borrow and refund are positive and lend and repay are
	 * negative. Example: borrow 100 then repay 40 gives 100 + (-40) = 60 still owed. The "total"
	 * pseudo-borrower limits the sum to those four kinds.
	 */
	public double getBalance() {
		double balance = 0;
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql;
		String[] args = null;
		if (id.equals("total")) {
			sql = "SELECT total(amount) FROM tbl_bill  WHERE  kind in ('borrow','repay','lend','refund');";
		} else {
			sql = "SELECT total(amount) FROM tbl_bill WHERE  borrower_id=? ;";
			args = new String[] { id };
		}
		Cursor cursor = dbw.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			balance = cursor.getDouble(0);
			break;
		}
		cursor.close();
		dbw.close();
		maHelper.close();
		return balance;
	}
	
	/**
	 * Asks for at most one bill with this borrower_id, which is enough to decide whether any
	 * exist.
	 */
	public Boolean hasBills(Context context) {
		List<Bill> bills = Bill.getByCondition(context, " borrower_id='" + escSQL(this.id) + "' ",
				1);
		return bills.size() > 0 ? true : false;
	}

	public static void clear() {
		Borrower.cache = null;
	}

	/**
	 * Reports whether a borrower with this exact name exists. When an id is given, a borrower with
	 * that same id does not count, so renaming a borrower to its own name is not a duplicate.
	 */
	public static Boolean existByName(Context context, String name, String id) {
		for (Borrower borrower : getAll(context)) {
			if (borrower.getName().equals(name)) {
				if (id != null && id.length() > 0) {
					if (!borrower.getId().equals(id)) {
						return true;
					}
				} else {
					return true;
				}
				
			}
		}
		return false;
	}

	/**
	 * Linear search over the cached list; returns null when nothing matches, including for the
	 * "total" pseudo-borrower, which is never stored.
	 */
	public static Borrower getById(Context context, String boid) {
		for (Borrower borrower : getAll(context)) {
			if (borrower.getId().equals(boid)) {
				return borrower;
			}
		}
		return null;
	}

	/**
	 * Borrowers with the most bills come first. Only id and name are read into each object.
	 */
	public static List<Borrower> getAll(Context context) {
		if (Borrower.cache == null) {
			List<Borrower> borrowers = new ArrayList<Borrower>();
			DatabaseHelper maHelper = new DatabaseHelper(context);
			SQLiteDatabase dbw = maHelper.getReadableDatabase();
			String sql = "SELECT id,name,kind,(select count(*) from tbl_bill where borrower_id=tbl_borrower.id) c FROM tbl_borrower ORDER BY c desc;";
			Cursor cursor = dbw.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Borrower borrower = Borrower.convert(context, cursor);
				borrowers.add(borrower);
			}
			cursor.close();
			dbw.close();
			maHelper.close();
			Borrower.cache = borrowers;
		}
		return Borrower.cache;
	}

	static Borrower convert(Context context, Cursor cursor) {
		Borrower borrower = new Borrower(context);
		borrower.setId(cursor.getString(cursor.getColumnIndex("id")));
		borrower.setName(cursor.getString(cursor.getColumnIndex("name")));
		return borrower;
	}

	/**
	 * Builds an object that is not saved, with the localized "total" label as its name.
	 */
	public static Borrower getTotal(Context context) {
		String total = context.getResources().getString(R.string.cmn_model_total);
		Borrower all = new Borrower(context);
		all.setId("total");
		all.setName(total);
		return all;
	}

	/**
	 * Keeps a preset id and generates a UUID only when none is set, so the caller can read the new
	 * id afterwards.
	 */
	public void create() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		if (this.id == null || this.id.length() == 0) {
			UUID uuid = UUID.randomUUID();
			this.id = uuid.toString();
		}
		String sql = "insert into tbl_borrower(id,name)"
				+ " values (?,?)";
		dbw.execSQL(sql, new Object[] { this.id, this.name });
		dbw.close();
		maHelper.close();
		Borrower.clear();
	}

	public void remove() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "DELETE FROM tbl_borrower where id=?";
		dbw.execSQL(sql, new Object[] { this.id });
		dbw.close();
		maHelper.close();
		Borrower.clear();
	}

	/**
	 * Only the name is written back.
	 */
	public void update() {
		DatabaseHelper maHelper = new DatabaseHelper(this.context);
		SQLiteDatabase dbw = maHelper.getReadableDatabase();
		String sql = "UPDATE tbl_borrower SET name = ? WHERE id= ?";
		dbw.execSQL(sql, new Object[] { this.name, this.id });
		dbw.close();
		maHelper.close();
		Borrower.clear();
	}

}
