/*
 * Represents one row of tbl_account together with per-kind bill totals computed from tbl_bill, and
 * serves all account reads from a static list. getAll loads that list on first use, fills income,
 * expense, borrow, lend, refund, repay and transfer totals for each account, and keeps it until
 * clear runs. create, remove and update each write through their own database connection and then
 * call clear, so the next read reloads. Lookups and getTotal scan the cached list, and kind labels
 * map to stored values through two parallel string-array resources.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Account extends Model {

	/**
	 * Null means not loaded; it is shared by every caller, and getById hands out the cached
	 * instances themselves.
	 */
	static List<Account> cache;

	private String id;

	private String name;

	private String kind;

	private double amount;

	private String description;

	private int sort;

	/**
	 * Used by create, remove and update to open the database.
	 */
	Context context;

	public Account(Context context) {
		this.context = context;
	}

	public static String getKindTextByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] texts = res.getStringArray(R.array.account_kind_texts);
		String[] values = res.getStringArray(R.array.account_kind_values);
		return getKindTextByValue(texts, values, value);
	}

	public static String getKindValueByText(Context context, String text) {
		Resources res = context.getResources();
		String[] texts = res.getStringArray(R.array.account_kind_texts);
		String[] values = res.getStringArray(R.array.account_kind_values);
		return getKindValueByText(texts, values, text);
	}

	public static int getKindIndexByValue(Context context, String value) {
		Resources res = context.getResources();
		String[] values = res.getStringArray(R.array.account_kind_values);
		return getKindIndexByValue(values, value);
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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		// Rounds half-up to two decimals, e.g. 3.14159 becomes 3.14; the bill-total setters below
		// store values unrounded.
		this.amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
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
	 * These totals are not columns of tbl_account; only getAll and getTotal fill them.
	 */
	private double income;

	private double expense;

	private double transferIn;

	private double transferOut;

	private double borrow;

	private double lend;

	private double refund;

	private double repay;

	public double getBalance() {
		// Every part is added as stored, so direction comes from the sign of each value; for
		// transfers getAll adds the bill amount to the source's transferOut and subtracts it from
		// the target's transferIn.
		double balance = amount + income + expense + transferIn + transferOut + borrow + lend + refund + repay;
		return balance;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public double getIncome() {
		return income;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public double getExpense() {
		return expense;
	}

	public void setTransferIn(double transferIn) {
		this.transferIn = transferIn;
	}

	public double getTransferIn() {
		return transferIn;
	}

	public void setTransferOut(double transferOut) {
		this.transferOut = transferOut;
	}

	public double getTransferOut() {
		return transferOut;
	}

	public void setBorrow(double borrow) {
		this.borrow = borrow;
	}

	public double getBorrow() {
		return borrow;
	}

	public void setLend(double lend) {
		this.lend = lend;
	}

	public double getLend() {
		return lend;
	}

	public void setRefund(double refund) {
		this.refund = refund;
	}

	public double getRefund() {
		return refund;
	}

	public void setRepay(double repay) {
		this.repay = repay;
	}

	public double getRepay() {
		return repay;
	}

	public Boolean hasBills(Context context) {
		// Matches bills where this account is either the account_id or the to_account_id side.
		List<Bill> bills = Bill.getByCondition(context, " (account_id='" + escSQL(this.id) + "' or to_account_id='" + escSQL(this.id) + "')", 1);
		if (bills.size() > 0)
			return true;

		return false;
	}

	public static void clear() {
		cache = null;
	}

	/**
	 * With a null or empty id any account with the name counts; otherwise the account with that id
	 * is skipped, so keeping an account's own name is not a duplicate. Names match
	 * case-sensitively.
	 */
	public static Boolean existByName(Context context, String name, String id) {
		for (Account ac : getAll(context)) {
			if (ac.getName().equals(name)) {
				if (id == null || id.length() == 0)
					return true;
				else if (!ac.getId().equals(id))
					return true;
			}

		}
		return false;
	}

	/**
	 * Returns null when no cached account has the id.
	 */
	public static Account getById(Context context, String id) {
		for (Account ac : getAll(context)) {
			if (ac.getId().equals(id)) {
				return ac;
			}
		}
		return null;
	}

	public static List<Account> getAll(Context context) {
		if (cache == null) {
			List<Account> list = new ArrayList<Account>();
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Accounts come ordered by how many bills name them as account_id, most used first.
			String sql = "SELECT id,name,kind,amount,description,(select count(*) from tbl_bill where account_id=tbl_account.id) c FROM tbl_account ORDER BY c desc;";
			Cursor cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				list.add(convert(context, cr));
			}
			cr.close();

			// GROUP BY gives one row per account and kind, so the setters below replace rather
			// than add; total() yields 0.0 rather than null.
			sql = "select account_id,kind,total(amount) amount from tbl_bill where kind='income' or kind='expense' or kind='borrow' or kind='lend' or kind='refund' or kind='repay' group by account_id,kind";
			Cursor real_amount_list = db.rawQuery(sql, null);
			while (real_amount_list.moveToNext()) {
				String accountId = "";
				// Bills with a null account_id map to an empty id, which matches no account unless
				// one has an empty id.
				if (!real_amount_list.isNull(real_amount_list.getColumnIndex("account_id")))
					accountId = real_amount_list.getString(real_amount_list.getColumnIndex("account_id"));
				String kind = real_amount_list.getString(real_amount_list.getColumnIndex("kind"));
				double amount = real_amount_list.getDouble(real_amount_list.getColumnIndex("amount"));
				for (Account ac : list) {
					if (ac.getId().equals(accountId)) {
						if (kind.equals("income")) {
							ac.setIncome(amount);
						} else if (kind.equals("expense")) {
							ac.setExpense(amount);
						} else if (kind.equals("borrow")) {
							ac.setBorrow(amount);
						} else if (kind.equals("lend")) {
							ac.setLend(amount);
						} else if (kind.equals("refund")) {
							ac.setRefund(amount);
						} else if (kind.equals("repay")) {
							ac.setRepay(amount);
						}

					}
				}
			}
			real_amount_list.close();

			sql = "select account_id,to_account_id,amount from tbl_bill where kind='transfer'";
			Cursor transfer_list = db.rawQuery(sql, null);
			// Transfers arrive one bill per row, so the totals accumulate; a bill whose source and
			// target are the same account updates both fields of that account.
			while (transfer_list.moveToNext()) {

				String fAccountId = "";
				if (!transfer_list.isNull(transfer_list.getColumnIndex("account_id")))
					fAccountId = transfer_list.getString(transfer_list.getColumnIndex("account_id"));
				String tAccountId = "";
				if (!transfer_list.isNull(transfer_list.getColumnIndex("to_account_id")))
					tAccountId = transfer_list.getString(transfer_list.getColumnIndex("to_account_id"));
				double amount = transfer_list.getDouble(transfer_list.getColumnIndex("amount"));
				for (Account ac : list) {
					if (ac.getId().equals(fAccountId)) {
						ac.setTransferOut(ac.getTransferOut() + amount);
					}
					if (ac.getId().equals(tAccountId)) {
						ac.setTransferIn(ac.getTransferIn() - amount);
					}

				}
			}
			transfer_list.close();

			db.close();
			dbHelper.close();
			// Assigned only after all three queries finish, so a partly filled list is never
			// cached.
			cache = list;
		}
		return cache;
	}

	static Account convert(Context context, Cursor cr) {
		Account ac = new Account(context);
		ac.setId(cr.getString(cr.getColumnIndex("id")));
		ac.setName(cr.getString(cr.getColumnIndex("name")));
		ac.setKind(cr.getString(cr.getColumnIndex("kind")));
		ac.setAmount(cr.getDouble(cr.getColumnIndex("amount")));
		ac.setDescription(cr.getString(cr.getColumnIndex("description")));
		return ac;
	}

	/**
	 * Builds a synthetic account with id "total" that sums the amount and the six bill totals of
	 * every account; transfer totals are not summed, so they add nothing to its balance.
	 */
	public static Account getTotal(Context context) {
		Account ac = new Account(context);
		String total = context.getResources().getString(R.string.cmn_model_total);
		ac.setId("total");
		ac.setName(total);
		ac.setKind(total);
		ac.setAmount(0);
		ac.setDescription("");

		for (Account acs : getAll(context)) {
			ac.setAmount(ac.getAmount() + acs.getAmount());
			ac.setIncome(ac.getIncome() + acs.getIncome());
			ac.setExpense(ac.getExpense() + acs.getExpense());
			ac.setBorrow(ac.getBorrow() + acs.getBorrow());
			ac.setLend(ac.getLend() + acs.getLend());
			ac.setRefund(ac.getRefund() + acs.getRefund());
			ac.setRepay(ac.getRepay() + acs.getRepay());
		}
		return ac;
	}

	public void create() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A random UUID is assigned only when no id is set, and it stays on this object after the
		// insert.
		if (id == null || id.length() == 0) {
			UUID uuid = UUID.randomUUID();
			id = uuid.toString();
		}

		String sql = "insert into tbl_account(id,name,kind,amount,description) values (?,?,?,?,?)";
		db.execSQL(sql, new Object[] { id, name, kind, amount, description });
		db.close();
		dbHelper.close();
		clear();
	}

	public void remove() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the tbl_account row is deleted; hasBills tells whether bills still name this
		// account.
		String sql = "DELETE FROM tbl_account where id=?";
		db.execSQL(sql, new Object[] { id });
		db.close();
		dbHelper.close();
		clear();
	}

	public void update() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "UPDATE tbl_account SET name = ?,kind=?,amount=?,description=? WHERE id= ?";
		db.execSQL(sql, new Object[] { name, kind, amount, description, id });
		db.close();
		dbHelper.close();
		clear();
	}

}
