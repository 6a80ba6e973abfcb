/*
 * Represents one row of tbl_member plus its income and expense totals, and serves member lookups
 * from a static list that getAll builds once and keeps until clear drops it. getAll reads the
 * members, then fills each one's totals from tbl_bill sums grouped by member and kind. getById,
 * existByName and getTotal all work from that cached list. create, update and remove run SQL
 * directly and then clear the cache, so the next getAll reloads names and totals together.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Member extends Model {
    private String id;
    private String name;
    private String description;
    private int sort;
    /**
     * income and expense are filled only by getAll from bill sums; they are not columns of
     * tbl_member.
     */
    private double income;
    private double expense;
    Context context;

    public Member(Context context) {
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
     * Adds the two totals as stored, with no sign change, so the result depends on how expense
     * amounts are signed in tbl_bill.
     */
    public double getBalance() {
        double total = this.income + this.expense;
        return total;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getIncome() {
        return this.income;
    }

    public void setExpense(double amount) {
        this.expense = amount;
    }

    public double getExpense() {
        return this.expense;
    }

    /**
     * True when Bill.getByCondition returns any bill with this member_id; the context argument is
     * used, not the field.
     */
    public Boolean hasBills(Context context) {
        Boolean r = false;
        List<Bill> bills = Bill.getByCondition(context, " member_id='" + this.id + "'", 1);
        if (bills.size() > 0) {
            r = true;
        }
        return r;
    }

    /**
     * Returned directly by getAll and shared by all callers; its totals stay as loaded until clear
     * or Model.clearCaches drops the list.
     */
    static List<Member> cache;

    public static void clear() {
        Member.cache = null;
    }

    /**
     * Same rule as the category check, without a kind: when currentId is set, a name match on that
     * id itself is ignored.
     */
    public static Boolean existByName(Context context, String name, String currentId) {
        List<Member> members = Member.getAll(context);
        Boolean r = false;
        for (Member member : members) {
            if (member.getName().equals(name)) {
                if (currentId != null && currentId.length() > 0) {
                    if (!member.getId().equals(currentId)) {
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
     * Returns null when no cached member has the id; the synthetic member built by getTotal is
     * never in the list.
     */
    public static Member getById(Context context, String memberId) {
        Member member1 = null;
        List<Member> members = getAll(context);
        for (Member member : members) {
            if (member.getId().equals(memberId)) {
                member1 = member;
                break;
            }
        }
        return member1;
    }

    public static List<Member> getAll(Context context) {

        if (cache == null) {
            List<Member> memberList = new ArrayList<Member>();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Orders members by how many bills reference them, most first.
            String sql = "SELECT id,name,description,(select count(*) from tbl_bill where member_id=tbl_member.id) c FROM tbl_member ORDER BY c desc;";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Member member = convert(context, cursor);
                memberList.add(member);
            }
            cursor.close();

            //sum amount of member
            sql = "select member_id,kind,total(amount) amount from tbl_bill  group by member_id,kind";
            // Grouping by member and kind gives at most one row per pair, so each row sets rather
            // than adds to a total. Example: two income bills of 50 and 20 for member A form one
            // row with amount 70, stored as A's income.
            Cursor real_amount_list = db.rawQuery(sql, null);
            while (real_amount_list.moveToNext()) {
                String memberId = "";
                // Bills with a NULL member_id are grouped under an empty id, which matches only a
                // member whose id is empty.
                if (!real_amount_list.isNull(real_amount_list.getColumnIndex("member_id"))) {
                    memberId = real_amount_list.getString(real_amount_list.getColumnIndex("member_id"));
                }
                String kind = real_amount_list.getString(real_amount_list.getColumnIndex("kind"));
                double amount = real_amount_list.getDouble(real_amount_list.getColumnIndex("amount"));

                for (Member member : memberList) {
                    if (member.getId().equals(memberId)) {
                        // Kinds other than income and expense are skipped; members without bills
                        // keep 0 for both.
                        if (kind.equals("income")) {
                            member.setIncome(amount);
                        } else if (kind.equals("expense")) {
                            member.setExpense(amount);
                        }
                    }
                }
            }
            real_amount_list.close();
            db.close();
            dbHelper.close();

            cache = memberList;
        }
        return cache;
    }

    /**
     * Reads id, name and description by column name; the count column only orders the query.
     */
    static Member convert(Context context, Cursor cursor) {
        Member member = new Member(context);
        member.setId(cursor.getString(cursor.getColumnIndex("id")));
        member.setName(cursor.getString(cursor.getColumnIndex("name")));
        member.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        return member;
    }

    /**
     * Builds a fresh, uncached member with id total and the localized name, summing income and
     * expense over all cached members, so bills not matched to any member are left out.
     */
    public static Member getTotal(Context context){
        Member all = new Member(context);
        String total = context.getResources().getString(R.string.cmn_model_total);
        all.setId("total");
        all.setName(total);
        all.setDescription("");

        List<Member> members = Member.getAll(context);
        for (Member member : members){
            all.setIncome(all.getIncome() + member.getIncome());
            all.setExpense(all.getExpense() + member.getExpense());
        }
        return all;
    }

    public void create() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // An empty or null id is replaced by a random UUID before the insert.
        if (this.id == null || this.id.length() == 0) {
            UUID uuid = UUID.randomUUID();
            this.id = uuid.toString();
        }

        // Name and description pass through escSQL, so a null description is stored as an empty
        // string.
        String sql = "insert into tbl_member(id,name,description) values ('" + this.id + "','" + this.escSQL(this.name) + "','" + this.escSQL(this.description) + "')";
        db.execSQL(sql);
        db.close();
        dbHelper.close();

        Member.clear();
    }

    public void remove() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Removes only the member row; bills keep their member_id.
        String sql = "DELETE FROM tbl_member where id='" + this.id + "'";
        db.execSQL(sql);
        db.close();
        dbHelper.close();

        Member.clear();
    }

    public void update() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "UPDATE tbl_member SET name = '" + this.escSQL(this.name) + "',description='" + this.escSQL(this.description) + "' WHERE id= '" + this.id + "'";
        db.execSQL(sql);
        db.close();
        dbHelper.close();

        Member.clear();
    }
}
