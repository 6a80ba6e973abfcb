/*
 * Represents a sub category row of tbl_sub_category and keeps one static list of all rows in
 * memory. getAll fills that cache on first use, and the id, name, category and kind lookups scan
 * it rather than the database. create, remove and update write straight to the table and then call
 * clear, so the next getAll reloads. The bill statistics (count, total, share) query tbl_bill
 * fresh on every call, using the context stored in the instance.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SubCategory extends Model {
	private String id;
	private String categoryId;
	private String description;
	private String kind;
	private String name;
	private int sort;

	/**
	 * Used by the per-instance query and write methods to open the database; instances built by
	 * getAll carry the context passed to getAll.
	 */
	Context context;

	/**
	 * Shared by all callers until clear sets it to null. getAll returns this same list, so every
	 * lookup hands out the cached instances themselves.
	 */
	static List<SubCategory> cache;

	public SubCategory(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Loads both resource arrays and passes them to the array overload, which maps a stored value
	 * to its display text.
	 */
	public static String getKindTextByValue(Context context, String value) {
		Resources resources = context.getResources();
		String[] kinds = resources.getStringArray(R.array.category_kind_texts);
		String[] kindValues = resources
				.getStringArray(R.array.category_kind_values);
		return getKindTextByValue(kinds, kindValues, value);
	}

	public static String getKindValueByText(Context context, String text) {
		Resources resources = context.getResources();
		String[] kinds = resources.getStringArray(R.array.category_kind_texts);
		String[] kindValues = resources
				.getStringArray(R.array.category_kind_values);
		return getKindValueByText(kinds, kindValues, text);
	}

	public static int getKindIndexByValue(Context context, String value) {
		Resources resources = context.getResources();
		String[] kindValues = resources
				.getStringArray(R.array.category_kind_values);
		return getKindIndexByValue(kindValues, value);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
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
	 * count(*) always yields exactly one row, so the loop keeps that single value, and a sub
	 * category with no bills gets 0.
	 */
	public int getFrequency(){
		int frequency = 0;
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();
		String sql = "SELECT count(*) FROM tbl_bill WHERE sub_category_id=?;";
		Cursor cursor = dbread.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			frequency = (cursor.getInt(0));
		}
		cursor.close();
		dbread.close();
		helper.close();
		return frequency;
	}
	
	public double getTotal() {
		double result = 0;
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();
		// SQLite total() returns 0.0 rather than NULL when no bill matches, so getDouble never
		// reads a null here.
		String sql = "SELECT total(amount) FROM tbl_bill WHERE  sub_category_id=?;";
		Cursor cursor = dbread.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			result = (cursor.getDouble(0));
		}
		cursor.close();
		dbread.close();
		helper.close();
		return result;
	}

	/**
	 * Returns a fraction, not a scaled percentage: bills of this sub category totalling 30 against
	 * 120 for all bills of the same kind give 0.25.
	 */
	public double getPercent() {
		double result = 0;
		double totalAll = 0;
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();
		String sql = "SELECT total(amount) FROM tbl_bill where kind=?;";
		Cursor cursor = dbread.rawQuery(sql, new String[] { kind });
		while (cursor.moveToNext()) {
			totalAll = (cursor.getDouble(0));
		}
		cursor.close();
		dbread.close();
		helper.close();

		// With no bills of this kind, the division is skipped and 0 is returned, instead of NaN or
		// Infinity from dividing a double by zero.
		if (totalAll != 0) {
			result = getTotal() / totalAll;
		}
		return result;
	}

	public Boolean hasBills(Context context) {
		List<Bill> bills = Bill.getByCondition(context,
				" sub_category_id=" + DatabaseUtils.sqlEscapeString(id) + " ", 1);
		return bills.size() > 0 ? true : false;
	}
	

	public static void clear() {
		cache = null;
	}

	/**
	 * withoutId excludes one record, so a record being edited can keep its own name. A null or
	 * empty withoutId checks every cached name. Names are compared with equals, so the match is
	 * case-sensitive.
	 */
	public static Boolean existByName(Context context, String name, String withoutId) {
		List<SubCategory> subCategorys = getAll(context);
		Boolean result = false;
		for (SubCategory subCategory : subCategorys) {
			if (subCategory.getName().equals(name)) {
				if (withoutId == null || withoutId.length() == 0) {
					result = true;
					break;
				} else {
					if (!subCategory.getId().equals(withoutId)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Linear scan of the cache. Returns null when no id matches.
	 */
	public static SubCategory getById(Context context,String id) {
		List<SubCategory> subCategorys = getAll(context);
		SubCategory result = null;
		for (SubCategory subCategory : subCategorys) {
			if (subCategory.getId().equals(id)) {
				result = subCategory;
				break;
			}
		}
		return result;
	}
	

	/**
	 * The result keeps the cache order, which is by kind and then by bill count, highest first.
	 */
	public static List<SubCategory> getByCategoryId(Context context, String CategoryId) {
		List<SubCategory> subCategorys = getAll(context);
		List<SubCategory> result = new ArrayList<SubCategory>();
		for (SubCategory subCategory : subCategorys) {
			if (subCategory.getCategoryId().equals(CategoryId)) {
				result.add(subCategory);
			}
		}
		return result;
	}

	public static List<SubCategory> getByKind(Context context,String kind) {
		List<SubCategory> subCategorys = getAll(context);
		List<SubCategory> result = new ArrayList<SubCategory>();
		for (SubCategory subCategory : subCategorys) {
			if (subCategory.getKind().equals(kind)) {
				result.add(subCategory);
			}
		}
		return result;
	}

	public static List<SubCategory> getAll(Context context) {
		if (cache == null) {
			List<SubCategory> result = new ArrayList<SubCategory>();
			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase dbread = helper.getReadableDatabase();

			// Sorted by kind, then by how many bills use each sub category
			String sql = "SELECT id,category_id, name,kind,(select count(*) from tbl_bill where sub_category_id=tbl_sub_category.id) c "
					+ "FROM tbl_sub_category ORDER BY kind, c desc;";
			// The count column c is used only for ordering. convert never reads it.
			Cursor cursor = dbread.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				result.add(convert(context, cursor));
			}
			cursor.close();
			dbread.close();
			helper.close();

			// The cache is stored only after the cursor and database are closed. Until clear is
			// called, later calls skip the query entirely.
			cache = result;
		}
		return cache;
	}

	/**
	 * Only id, category_id, name and kind are read, so description stays null and sort stays 0 on
	 * every cached instance.
	 */
	static SubCategory convert(Context context, Cursor cursor) {
		SubCategory model = new SubCategory(context);
		model.setId(cursor.getString(cursor.getColumnIndex("id")));
		model.setCategoryId(cursor.getString(cursor.getColumnIndex(("category_id"))));
	    model.setName(cursor.getString(cursor.getColumnIndex("name")));
		model.setKind(cursor.getString(cursor.getColumnIndex("kind")));
		return model;
	}

	public void create() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();

		// A missing id is replaced with a random UUID and kept on this object, so the caller can
		// read the new id after create returns.
		if (id == null || id.length() == 0) {
			UUID uuid1 = UUID.randomUUID();
			id = uuid1.toString();
		}
		String sql = "insert into tbl_sub_category(id,category_id,name,kind) values (?,?,?,?)";
		dbread.execSQL(sql, new Object[] { id, categoryId, name, kind });
		dbread.close();
		helper.close();
		// Drops the cache so the next getAll includes the new row.
		clear();
	}

	public void remove() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();
		String sql = "DELETE FROM tbl_sub_category where id=?";
		dbread.execSQL(sql, new Object[] { id });
		dbread.close();
		helper.close();
		clear();
	}

	public void update() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase dbread = helper.getReadableDatabase();
		// Only category_id, name and kind are written. Description and sort are not stored, and id
		// only selects the row.
		String sql = "UPDATE tbl_sub_category SET category_id=?, name = ?,kind=? WHERE id= ?";
		dbread.execSQL(sql, new Object[] { categoryId, name, kind, id });
		dbread.close();
		helper.close();
		clear();
	}
}
