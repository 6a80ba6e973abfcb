/*
 * Represents one row of tbl_category and serves all category lookups from a static list that
 * getAll fills once from the database and keeps until clear drops it. getById, getByKind and
 * existByName scan that cached list. create, update and remove run SQL directly and then clear the
 * cache, so the next getAll reloads it. The per-category statistics (frequency, total, percent)
 * bypass the cache and query tbl_bill on every call, each opening and closing its own
 * DatabaseHelper. Kind texts and values come from two resource string arrays matched by index.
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

public class Category extends Model {

    private String id;
    private String name;
    private String kind;
    private String description;
    private int sort;
    /**
     * Kept for the database calls each instance makes; convert passes along the context that was
     * given to getAll.
     */
    Context context;

    public Category(Context context) {
        this.context = context;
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
     * Counts bills whose category_id equals this id; count(*) yields a single row, so the loop
     * reads it once and a category with no bills gives 0.
     */
    public int getFrequency() {
        int count = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT count(*) FROM tbl_bill WHERE  category_id='" + this.id + "';";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return count;
    }

    /**
     * Sums the amount of this category's bills; SQLite's total() returns 0.0 rather than NULL when
     * no rows match, so a category with no bills gives 0.
     */
    public double getTotal() {
        double c = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM tbl_bill WHERE  category_id='" + this.id + "';";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            c = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return c;
    }

    // share of this category in the amount of all bills of the same kind
    public double getPercent() {
        double percent = 0;
        double total = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //total
        String totalSql = "SELECT total(amount) FROM tbl_bill where kind='" + kind + "';";
        Cursor cTotal = db.rawQuery(totalSql, null);
        while (cTotal.moveToNext()) {
            total = cTotal.getDouble(0);
        }
        cTotal.close();
        // The connection is closed before getTotal runs, because getTotal opens and closes its
        // own.
        db.close();
        dbHelper.close();
        // Divides this category's total by the total of its kind, e.g. 30 out of 120 gives 0.25; a
        // kind whose amounts sum to 0 returns 0 instead of dividing by zero.
        if (total != 0) {
            percent = getTotal() / total;
        }
        return percent;
    }

    //has bills contain this category
    public Boolean hasBills(Context context) {
        // True when Bill.getByCondition returns at least one bill for this category id; the
        // context argument is used, not the field.
        Boolean r = false;
        List<Bill> bills = Bill.getByCondition(context, " category_id='" + this.id + "' ", 1);
        if (bills.size() > 0) {
            r = true;
        }
        return r;
    }

    /**
     * Shared by all callers: getAll returns this list itself, and it stays until clear sets it to
     * null, which create, update and remove each do.
     */
    static List<Category> cache;

    public static void clear() {
        Category.cache = null;
    }

    /**
     * Maps a stored kind value to its display text by position in the two resource arrays; the
     * match is case-insensitive and gives an empty string when nothing matches.
     */
    public static String getKindTextByValue(Context context, String valueString) {
        Resources res = context.getResources();
        String[] kindTexts = res.getStringArray(R.array.category_kind_texts);
        String[] kindValues = res.getStringArray(R.array.category_kind_values);
        return getKindTextByValue(kindTexts, kindValues, valueString);
    }

    public static String getKindValueByText(Context context, String textString) {
        Resources res = context.getResources();
        String[] kindTexts = res.getStringArray(R.array.category_kind_texts);
        String[] kindValues = res.getStringArray(R.array.category_kind_values);
        return getKindValueByText(kindTexts, kindValues, textString);
    }

    /**
     * Returns -1 when the value is not among the resource values.
     */
    public static int getKindIndexByValue(Context context, String valueString) {
        Resources res = context.getResources();
        String[] kindValues = res.getStringArray(R.array.category_kind_values);
        return getKindIndexByValue(kindValues, valueString);
    }

    /**
     * Checks for another category with the same name in the same kind. When currentId is
     * non-empty, as when editing, a match on that same id is skipped, so saving category A under
     * its own name returns false. With null or empty currentId any match counts.
     */
    public static Boolean existByName(Context context, String name, String currentId, String kind) {
        List<Category> categories = Category.getAll(context);
        Boolean r = false;
        for (Category category : categories) {
            if (category.getName().equals(name) && category.getKind().equals(kind)) {
                if (currentId != null && currentId.length() > 0) {
                    if (!category.getId().equals(currentId)) {
                        r = true;
                        break;
                    }
                } else {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Returns null when no cached category has the id.
     */
    public static Category getById(Context context, String categoryId) {
        Category category1 = null;
        List<Category> categories = getAll(context);
        for (Category category : categories) {
            if (category.getId().equals(categoryId)) {
                category1 = category;
                break;
            }
        }
        return category1;
    }

    /**
     * Filters the cached list, so the result keeps getAll's order: most-used categories first.
     */
    public static List<Category> getByKind(Context context, String kind) {
        List<Category> categories = new ArrayList<Category>();
        List<Category> cs = getAll(context);
        for (Category c : cs) {
            if (c.getKind().equals(kind)) {
                categories.add(c);
            }
        }
        return categories;
    }

    public static List<Category> getAll(Context context) {

        if (cache == null) {
            List<Category> categories = new ArrayList<Category>();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The subquery column c counts bills per category and is used only for ordering: by
            // kind, then by bill count descending.
            String sql = "SELECT id,name,kind,(select count(*) from tbl_bill where category_id=tbl_category.id) c FROM tbl_category ORDER BY kind, c desc;";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Category category = convert(context, cursor);
                categories.add(category);
            }
            cursor.close();
            db.close();
            dbHelper.close();

            cache = categories;
        }
        return cache;
    }

    /**
     * Reads id, name and kind by column name; description and sort are not selected, so they keep
     * their defaults.
     */
    static Category convert(Context context, Cursor cursor) {
        Category category = new Category(context);
        category.setId(cursor.getString(cursor.getColumnIndex("id")));
        category.setName(cursor.getString(cursor.getColumnIndex("name")));
        category.setKind(cursor.getString(cursor.getColumnIndex("kind")));
        return category;
    }

    public void create() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // A missing or empty id gets a random UUID string, which stays set on this object after
        // the insert.
        if (this.id == null || this.id.length() == 0) {
            UUID uuid = UUID.randomUUID();
            this.id = uuid.toString();
        }
        // Only the name goes through escSQL, which doubles single quotes.
        String sql = "insert into tbl_category(id,name,kind) values ('" + this.id + "','" + escSQL(this.name) + "','" + this.kind + "')";
        db.execSQL(sql);
        db.close();
        dbHelper.close();

        Category.clear();
    }

    public void remove() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Deletes only the category row; bills whose category_id points to it are left unchanged.
        String sql = "DELETE FROM tbl_category where id='" + this.id + "'";
        db.execSQL(sql);
        db.close();
        dbHelper.close();
        Category.clear();
    }

    public void update() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Writes name and kind for the row with this id; description and sort are not stored.
        String sql = "UPDATE tbl_category SET name = '" + escSQL(this.name) + "',kind='" + this.kind + "' WHERE id= '" + this.id + "'";
        db.execSQL(sql);
        db.close();
        dbHelper.close();

        Category.clear();
    }
}
