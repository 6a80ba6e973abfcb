/*
 * Keeps the app's SQLite database in step with a template database shipped as a raw resource,
 * which createDatabase and Upgrade each first copy to init.db. createDatabase installs the
 * template as jucaihu.db when that file is missing or overwrite is requested, then stamps
 * tbl_setting.version with the package versionCode. Upgrade compares the stored version with the
 * versionCode and, on any difference, reads both schemas from sqlite_master. It then creates
 * tables only the template has, rebuilds shared tables while keeping their common columns, replays
 * the template's triggers and stamps the new version, all in one transaction.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.model.Model;
import com.welrotia.jucaihu.model.Setting;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeHelper {

	/**
	 * Working database file that createDatabase replaces and the public checkDataBase probes.
	 */
	private static String DB_NAME = "jucaihu.db";

	/**
	 * Scratch copy of the template; Upgrade reads the target schema and triggers from it.
	 */
	private static String INIT_DB_NAME = "init.db";

	Context context;

	DatabaseHelper dbHelper;

	/**
	 * Set by Upgrade from tbl_setting; it keeps its previous value ("0" on a new instance) when
	 * the table has no rows, and is reset to "0" when the query fails.
	 */
	String dbVersion = "0";

	public UpgradeHelper(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Always copies the R.raw.init resource, whatever dbFile names, and overwrites any existing
	 * file at the database path of dbFile. An IOException is only logged, so the caller cannot tell whether
	 * the copy happened.
	 */
	private void copyDatabase(String dbFile) {
		try {
			InputStream myInput = context.getResources().openRawResource(R.raw.init);
			String outFileName = context.getDatabasePath(dbFile).getPath();
			OutputStream myOutput = new FileOutputStream(outFileName);

			int length;
			byte[] buffer = new byte[1024];
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			Log.e("CreateDatabase", e.toString());
		}
	}

	public void createDatabase(boolean overwrite) {
		// The template is refreshed as init.db on every call, even when jucaihu.db is then left as
		// it is.
		copyDatabase(INIT_DB_NAME);
		boolean exist = checkDataBase(DB_NAME);
		if (overwrite || !exist) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			// Opening through the helper first creates the databases directory, which
			// FileOutputStream needs before it can write the copy. It is closed again before the
			// copy, so the version below is written through a fresh connection to the new file.
			dbHelper.getReadableDatabase();
			dbHelper.close();
			copyDatabase(DB_NAME);
			// Records and settings cached from the replaced database are dropped.
			Model.clearCaches();
			Setting.clear();
			String packageName = context.getPackageName();
			// Falls back to "1" when the package lookup fails, so the stamped version is then "1".
			String appVersion = "1";
			try {
				appVersion = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {

			}
			String upgrade = "Update tbl_setting set version='" + appVersion + "'";
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.execSQL(upgrade);
			db.close();
			dbHelper.close();
		}
	}

	public boolean checkDataBase() {
		return checkDataBase(DB_NAME);
	}

	/**
	 * Returns true only if the file opens as a read-only SQLite database; a missing or unreadable
	 * file raises SQLiteException and leaves checkDB null, so the result is false.
	 */
	private boolean checkDataBase(String db_file) {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = context.getDatabasePath(db_file).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB == null ? false : true;
	}

	public void Upgrade() {
		copyDatabase(INIT_DB_NAME);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The kind renames run on every call, before and regardless of the version check;
		// rerunning them changes nothing because they only match the old kind values.
		hardCodeSql(db);
		DatabaseHelper initHelper = new DatabaseHelper(context, "init.db");
		SQLiteDatabase initDb = initHelper.getReadableDatabase();
		Cursor cr = null;
		try {
			String sql = "Select version from tbl_setting limit 1";
			cr = db.rawQuery(sql, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				dbVersion = cr.getString(0);
			}
			cr.close();
		} catch (SQLiteException e) {
			dbVersion = "0";
		}

		String packageName = context.getPackageName();
		String appVersion = "1";
		try {
			appVersion = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {

		}
		Log.i("dbVersion ", String.valueOf(dbVersion));
		Log.i("appVersion ", String.valueOf(appVersion));
		// Versions are compared as strings, so any difference, including a lower versionCode,
		// triggers the rebuild; e.g. stored "12" against app "13".
		if (!dbVersion.equalsIgnoreCase(appVersion)) {
			Log.e("Upgrade", "need upgrade");

			Map<String, SQLiteTable> oldTableMap = new HashMap<String, UpgradeHelper.SQLiteTable>();
			String sql = "SELECT name,sql FROM sqlite_master WHERE type='table' ORDER BY name;";
			cr = db.rawQuery(sql, null);

			while (cr.moveToNext()) {
				List<String> Columns = new ArrayList<String>();
				String tablename = cr.getString(0);
				String tablesql = cr.getString(1);
				if (!tablename.equalsIgnoreCase("sqlite_sequence") && !tablename.equalsIgnoreCase("android_metadata")) {
					// Any bracketed identifier in the CREATE text counts as a column except the
					// table's own name and autoindex names, e.g. [id] and [name] from "CREATE
					// TABLE [tbl_x] ([id] TEXT, [name] TEXT)"; columns written without brackets
					// are not collected.
					Pattern columnPattern = Pattern.compile("\\[[a-zA-Z0-9_]*\\]");
					Matcher columnMatcher = columnPattern.matcher(tablesql);
					while (columnMatcher.find()) {
						int start = columnMatcher.start();
						int end = columnMatcher.end();
						String column = tablesql.substring(start, end);
						if (!column.toLowerCase().startsWith("[sqlite_autoindex_") && column.length() != 0 && !column.equalsIgnoreCase("[" + tablename + "]"))
							Columns.add(column);
					}
					SQLiteTable st = new SQLiteTable();
					st.setColumns(Columns);
					st.setSql(tablesql);
					oldTableMap.put(tablename, st);
				}
			}
			cr.close();

			Map<String, SQLiteTable> newTableMap = new HashMap<String, UpgradeHelper.SQLiteTable>();
			List<String> TriggerList = new ArrayList<String>();
			sql = "SELECT name,sql,type FROM sqlite_master ORDER BY name;";
			cr = initDb.rawQuery(sql, null);

			// Triggers are kept as their CREATE text; rows of other types, such as indexes, are
			// ignored.
			while (cr.moveToNext()) {
				String type = cr.getString(2);
				if (type.equalsIgnoreCase("trigger"))
					TriggerList.add(cr.getString(1));
				else if (type.equalsIgnoreCase("table")) {
					List<String> Columns = new ArrayList<String>();
					String tablename = cr.getString(0);
					String tablesql = cr.getString(1);
					if (!tablename.equalsIgnoreCase("sqlite_sequence") && !tablename.equalsIgnoreCase("android_metadata")) {
						Pattern columnPattern = Pattern.compile("\\[[a-zA-Z0-9_]*\\]");
						Matcher columnMatcher = columnPattern.matcher(tablesql);
						while (columnMatcher.find()) {
							int start = columnMatcher.start();
							int end = columnMatcher.end();
							String column = tablesql.substring(start, end);
							if (!column.toLowerCase().startsWith("[sqlite_autoindex_") && !column.equalsIgnoreCase("[" + tablename + "]"))
								Columns.add(column);
						}
						SQLiteTable st = new SQLiteTable();
						st.setColumns(Columns);
						st.setSql(tablesql);
						newTableMap.put(tablename, st);

					}
				}
			}
			cr.close();

			Map<String, SQLiteTable> addTableMap = new HashMap<String, UpgradeHelper.SQLiteTable>();
			Map<String, SQLiteTable> updateTableMap = new HashMap<String, UpgradeHelper.SQLiteTable>();
			// Tables present only in the old database are not in newTableMap and so stay as they
			// are.
			for (String key : newTableMap.keySet()) {
				if (!oldTableMap.containsKey(key)) {
					addTableMap.put(key, newTableMap.get(key));
				} else {
					// Shared columns keep the template's order; e.g. old [id],[name],[memo] and
					// new [id],[name],[sort] give [id],[name], so [memo] values are not carried
					// over and [sort] takes its default.
					List<String> list = new ArrayList<String>();
					for (String str : newTableMap.get(key).getColumns())
						if (oldTableMap.get(key).getColumns().contains(str))
							list.add(str);
					SQLiteTable st = newTableMap.get(key);
					st.setOldColumns(list);
					updateTableMap.put(key, st);
				}
			}
			// The version stamp is written inside this same transaction, so it commits only
			// together with the schema changes.
			db.beginTransaction();
			for (String key : addTableMap.keySet())
				db.execSQL(addTableMap.get(key).getSql());
			// Rebuild each existing table with the new schema, keeping the columns both versions share
			for (String key : updateTableMap.keySet()) {
				SQLiteTable st = updateTableMap.get(key);
				Random rnd = new Random();
				// The suffix is a number from 100000 to 199999, e.g. tbl_bill_temp_154321.
				String tempTalbeName = key + "_temp_" + (100000 + rnd.nextInt(100000));
				// Only a CREATE header naming the table in brackets or in double quotes is
				// rewritten to the temporary name.
				String updateSql = st.getSql().replace("CREATE TABLE [" + key + "]", "CREATE TABLE [" + tempTalbeName + "]");
				updateSql = updateSql.replace("CREATE TABLE \"" + key + "\"", "CREATE TABLE [" + tempTalbeName + "]");
				db.execSQL(updateSql);
				// The same bracketed list is used for the INSERT target and the SELECT, so values
				// are matched by column name rather than position.
				String columns = this.arrayToString(st.getOldColumns().toArray());
				updateSql = "Insert Into [" + tempTalbeName + "] (" + columns + ") Select " + columns + "From " + key + ";";
				db.execSQL(updateSql);
				Log.e("sql", updateSql);
				updateSql = "Drop Table " + key + ";";
				db.execSQL(updateSql);
				updateSql = "Alter Table [" + tempTalbeName + "] Rename To [" + key + "];";
				db.execSQL(updateSql);
			}
			// Triggers are recreated after the rebuild because dropping a table in SQLite also
			// drops its triggers.
			for (String trigger : TriggerList)
				db.execSQL(trigger);
			String updateVersion = "Update tbl_setting set version='" + appVersion + "'";
			db.execSQL(updateVersion);
			Log.i("upgrade", updateVersion);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
		initDb.close();
		dbHelper.close();
		initHelper.close();
	}

	private void hardCodeSql(SQLiteDatabase db) {
		db.execSQL("update tbl_bill set kind='refund' where kind='repayin'");
		db.execSQL("update tbl_bill set kind='repay' where kind='repayout'");
	}

	/**
	 * Parsed form of one table: its bracketed column names, its CREATE text, and, for tables in
	 * both databases, the columns shared with the old version.
	 */
	private class SQLiteTable {
		List<String> columns = new ArrayList<String>();
		String sql;
		List<String> oldColumns = new ArrayList<String>();

		public List<String> getColumns() {
			return columns;
		}

		public void setColumns(List<String> columns) {
			this.columns = columns;
		}

		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}

		public List<String> getOldColumns() {
			return oldColumns;
		}

		public void setOldColumns(List<String> oldColumns) {
			this.oldColumns = oldColumns;
		}
	}

	/**
	 * Joins elements with commas and no spaces, e.g. the elements [id] and [name] give
	 * "[id],[name]"; an empty array gives an empty string.
	 */
	private String arrayToString(Object[] array) {
		StringBuilder buffer = new StringBuilder();
		if (array.length > 0) {
			for (int i = 0; i < array.length - 1; i++) {
				buffer.append(array[i] + ",");
			}
			buffer.append(array[array.length - 1]);
		}
		return buffer.toString();
	}
}
