/*
 * Holds the settings row of tbl_setting as a lazily loaded singleton: getInstance reads it on
 * first use and returns the same object until clear drops it. Callers change fields through the
 * setters and then call update to write them back. The instance is not reloaded afterwards, since
 * the object already carries the new values.
 */
package com.welrotia.jucaihu.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jucaihu.helper.DatabaseHelper;

public class Setting {
    /**
     * Set only by getInstance; the constructor is private, so Setting objects are made only inside
     * this class.
     */
    private static Setting instance;
    String userId;
    String password;
    String syncTime;
    String syncUsername;
    String syncPassword;
    String version;
    Context context;

    private Setting(Context context) {
        this.context = context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getSyncUsername() {
        return syncUsername;
    }

    public void setSyncUsername(String syncUsername) {
        this.syncUsername = syncUsername;
    }

    public String getSyncPassword() {
        return syncPassword;
    }

    public void setSyncPassword(String syncPassword) {
        this.syncPassword = syncPassword;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static Setting getInstance(Context context) {
        if (instance == null) {
            instance = Setting.get(context);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * If tbl_setting has no rows, the Setting returned has all fields null rather than being null
     * itself.
     */
    private static Setting get(Context context) {
        Setting setting = new Setting(context);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select user_id, password,sync_time,sync_username,sync_password,version from tbl_setting";
        Cursor cursor = db.rawQuery(sql, null);

        // Only the first row is read; any further rows are ignored.
        if (cursor.moveToNext()) {
            setting = Setting.convert(context, cursor);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return setting;
    }

    static Setting convert(Context context, Cursor cursor) {
        Setting setting = new Setting(context);
        setting.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        setting.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        setting.setSyncTime(cursor.getString(cursor.getColumnIndex("sync_time")));
        setting.setSyncUsername(cursor.getString(cursor.getColumnIndex("sync_username")));
        setting.setSyncPassword(cursor.getString(cursor.getColumnIndex("sync_password")));
        setting.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        return setting;
    }

    public void update() {
        // Each value is mapped from null to an empty string and has its single quotes doubled, the
        // same escaping as Model.escSQL.
        String userId = this.userId == null ? "" : this.userId.replace("'", "''");
        String password = this.password == null ? "" : this.password.replace("'", "''");
        String syncUsername = this.syncUsername == null ? "" : this.syncUsername.replace("'", "''");
        String syncPassword = this.syncPassword == null ? "" : this.syncPassword.replace("'", "''");
        // The statement has no WHERE clause, so it sets these columns on every row of tbl_setting;
        // sync_time and version are not written here.
        String sql = "UPDATE tbl_setting SET user_id = '" + userId + "',  password = '" + password + "',sync_username = '" + syncUsername + "',sync_password = '" + syncPassword + "'";

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        db.execSQL(sql);
        db.close();
        dbHelper.close();
    }
}
