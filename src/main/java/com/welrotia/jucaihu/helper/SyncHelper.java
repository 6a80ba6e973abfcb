/*
 * Runs a two-way sync between the local SQLite tables and a server, or only checks sync
 * credentials, on an AsyncTask background thread. For a sync, syncTables logs in through getToken,
 * which on first login gives every two-character local id a prefix taken from the server's user
 * id. It then has getSyncData collect rows and tombstones changed since tbl_setting.sync_time and
 * posts them, and processSyncJson applies the reply in one transaction. After that, restoreTable
 * brings back deleted lookup rows that bills still use, and sync_time is stamped. Background steps
 * report by setting title and message and then calling publishProgress, which onProgressUpdate
 * shows as dialog text (value 0) or as an alert (no value).
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.model.Model;
import com.welrotia.jucaihu.model.Setting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first type argument carries the task type and its arguments, progress values are only 0 or
 * absent, and the String result is always null.
 */
public class SyncHelper extends AsyncTask<String, Integer, String> {

    Context context;
    MessageBox dialog;
    String token, seed;
    /**
     * Written on the background thread just before publishProgress and read in onProgressUpdate on
     * the UI thread, so each publish shows the values set right before it.
     */
    String taskType, title, message;
    /**
     * Only assigned when the task type is SYNC; onPostExecute reads it only in that case, so it is
     * not unboxed while still null.
     */
    Boolean syncSuccess;
    /**
     * Run only from the OK button of the completion alert that onPostExecute shows after a
     * successful sync.
     */
    Callback onCompleted;

    //初始化的时候指定Context
    public SyncHelper(Context context) {
        this.context = context;
        // This dialog is replaced by a new one in onPreExecute, which is the one that shows
        // progress.
        this.dialog = new MessageBox(context);
    }

    /**
     * Task types, compared with equals against the first argument in doInBackground; the DOWNLOAD
     * and UPLOAD branches there do nothing.
     */
    public static String SYNC = "sync";
    public static String CHECK = "check";
    public static String UPLOAD = "upload";
    public static String DOWNLOAD = "download";

    //设置完成回调
    public void setOnComplted(Callback onCompleted) {
        this.onCompleted = onCompleted;
    }

    /**
     * Logs in with the saved sync credentials in full mode (verify false), so a successful login
     * can also rewrite local ids.
     */
    private Boolean getToken() throws JSONException {
        Setting setting = Setting.getInstance(context);
        String username = setting.getSyncUsername();
        String password = setting.getSyncPassword();
        return getToken(username, password, false);

    }

    //得到Token
    private Boolean getToken(String username, String password, Boolean verify)
            throws JSONException {
        String url;
        Setting setting;
        setting = Setting.getInstance(context);
        // Returns true only after a login that is not in verify mode. A communication error, an
        // unparsable reply, a server error or verify mode each set title and message, raise an
        // alert through an empty publishProgress, and return false.
        url = "sync/userid.php";
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        String jsonresult = "";
        //访问服务器，抓取结果
        try {
            jsonresult = HttpHelper.post(url, params);
            System.err.println(jsonresult);
        } catch (Exception e) {
            e.printStackTrace();
            title = "出错";
            message = "与服务器通讯出错";
            this.publishProgress();
            return false;
        }
        JSONObject reply = null;
        try {
            //解析返回的Json字符串
            reply = new JSONObject(jsonresult);

        } catch (Exception e) {
            e.printStackTrace();
            title = "出错";
            message = "解析返回数据时出错";
            this.publishProgress();
            return false;
        }

        // The server signals failure with an "error" key and puts the text to show under
        // "message".
        if (reply.has("error")) {
            //返回错误
            title = "出错";
            message = reply.getString("message");
            this.publishProgress();
            return false;
        } else {
            // Verify mode only confirms the password: it reports success in an alert but returns
            // false, so no ids are rewritten and no sync follows.
            if (verify) {
                //仅仅用来确认密码
                title = "成功";
                message = "用户名和密码正确";
                this.publishProgress();
                return false;

            }
        }
        // getString throws JSONException if the reply has no "id"; syncTables catches that and
        // shows an account-check error.
        String userId = reply.getString("id");
        //将UserID保存
        if (Setting.getInstance(context).getUserId() == null
                || Setting.getInstance(context).getUserId().length() == 0) {
            // The prefix is the user id without its last two characters. With id "1234567", the
            // prefix is "12345" and a local id "05" becomes "1234505". Only ids of exactly two
            // characters match the where clauses, so ids that already carry a prefix are left
            // alone.
            String idPrefex = escSQL(userId.substring(0, userId.length() - 2));
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Primary ids and every column that refers to them are renamed in one transaction, so
            // each bill still points at its account, category, member and the other lookup rows.
            db.beginTransaction();
            db.execSQL("update tbl_bill set account_id='" + idPrefex + "'||account_id where length(account_id)==2");
            db.execSQL("update tbl_bill set to_account_id='" + idPrefex + "'||to_account_id where length(to_account_id)==2");
            db.execSQL("update tbl_bill set borrower_id='" + idPrefex + "'||borrower_id where length(borrower_id)==2");
            db.execSQL("update tbl_bill set category_id='" + idPrefex + "'||category_id where length(category_id)==2");
            db.execSQL("update tbl_bill set sub_category_id='" + idPrefex + "'||sub_category_id where length(sub_category_id)==2");
            db.execSQL("update tbl_bill set member_id='" + idPrefex + "'||member_id where length(member_id)==2");
            db.execSQL("update tbl_account set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_borrower set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_category set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_sub_category set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_sub_category set category_id='" + idPrefex + "'||category_id where length(category_id)==2");
            db.execSQL("update tbl_member set id='" + idPrefex + "'||id where length(id)==2");

            // Tombstone tables get the same renaming, so a row restored or matched later by id
            // still agrees with the live tables.
            db.execSQL("update tbl_bill_deleted set account_id='" + idPrefex + "'||account_id where length(account_id)==2");
            db.execSQL("update tbl_bill_deleted set to_account_id='" + idPrefex + "'||to_account_id where length(to_account_id)==2");
            db.execSQL("update tbl_bill_deleted set borrower_id='" + idPrefex + "'||borrower_id where length(borrower_id)==2");
            db.execSQL("update tbl_bill_deleted set category_id='" + idPrefex + "'||category_id where length(category_id)==2");
            db.execSQL("update tbl_bill_deleted set sub_category_id='" + idPrefex + "'||sub_category_id where length(sub_category_id)==2");
            db.execSQL("update tbl_bill_deleted set member_id='" + idPrefex + "'||member_id where length(member_id)==2");
            db.execSQL("update tbl_account_deleted set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_borrower_deleted set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_category_deleted set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_sub_category_deleted set id='" + idPrefex + "'||id where length(id)==2");
            db.execSQL("update tbl_sub_category_deleted set category_id='" + idPrefex + "'||category_id where length(category_id)==2");
            db.execSQL("update tbl_member_deleted set id='" + idPrefex + "'||id where length(id)==2");
            // Marking the transaction successful before endTransaction is what commits it; without
            // this call, endTransaction rolls back every rename.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            dbHelper.close();
            // The user id is saved only after the commit, and a saved id skips this whole block,
            // so the prefixing runs at most once per successful save.
            Setting.getInstance(context).setUserId(userId);
            Setting.getInstance(context).update();
        }

        return true;
    }

    //返回数据库中记录的最后同步时间
    String getSyncTime() {
        // Fixed default, returned when tbl_setting has no row; otherwise the first row's sync_time
        // is used, and the other selected columns are not read.
        String syncTime = "2008-08-08 08:08:08";
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select user_id, password,sync_time,sync_username,sync_password,version from tbl_setting";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            syncTime = cursor.getString(cursor.getColumnIndex("sync_time"));
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return syncTime;
    }

    //同步一组表
    Boolean syncOneBatchTable(String[] tableNames) throws Exception {
        //先根据记录的上次同步时间抓更新的数据
        String jsonData = getSyncData(tableNames);
        // All tables go to the server in one post. It carries the credentials, the app version,
        // the last sync time and the client's current UTC time along with the collected changes.
        String url = "sync/syncandroid2.php";
        Setting setting = Setting.getInstance(context);
        List params = new ArrayList();
        params.add(new BasicNameValuePair("version", setting.getVersion()));
        params.add(new BasicNameValuePair("username", setting
                .getSyncUsername()));
        params.add(new BasicNameValuePair("password", setting
                .getSyncPassword()));
        params.add(new BasicNameValuePair("sync_time", getSyncTime()));
        params.add(new BasicNameValuePair("client_time", DateHelper.getNowUTCString()));
        params.add(new BasicNameValuePair("data", jsonData));
        System.err.println(getSyncTime());
        String syncResultString = "";
        try {
            //向服务器发送数据
            syncResultString = HttpHelper.post(url, params);
        } catch (ConnectTimeoutException te) {
            te.printStackTrace();
            title = "出错";
            message = "网络通讯时超时";
            this.publishProgress();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            title = "出错";
            message = "网络通讯时出现错误";
            this.publishProgress();
            return false;
        }

        //处理返回数据
        return processSyncJson(syncResultString);


    }

    //本地获取需要同步的数据
    String getSyncData(String[] tableNames) throws Exception {
        // Builds one JSON object per table, with table_name, update_columns, update_data (each row
        // an array aligned with update_columns), delete_columns fixed to id and version, and
        // delete_data as [id, version] pairs.
        JSONArray syncData = new JSONArray();
        for (String tableName : tableNames) {
            JSONObject jsonTable = new JSONObject();
            jsonTable.put("table_name", tableName);

            // Only rows whose version compares greater than tbl_setting's sync_time are sent. If
            // tbl_setting has no row, the subquery yields NULL, the comparison is never true, and
            // no rows are sent.
            String sql = "select * from tbl_" + tableName + " where version > (select sync_time from tbl_setting limit 1)";
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            ArrayList<String> updateColumns = new ArrayList<String>();
            for (String column : cursor.getColumnNames()) {
                // user_id is left out of both the column list and every row, so the server never
                // receives it.
                if (!column.equalsIgnoreCase("user_id")) {
                    updateColumns.add(column);
                    // accumulate stores the first column as a plain string and turns the key into
                    // an array from the second column on.
                    jsonTable.accumulate("update_columns", column);
                }
            }
            JSONArray data = new JSONArray();
            while (cursor.moveToNext()) {
                JSONArray jsonLine = new JSONArray();
                for (String column : updateColumns) {
                    int index = cursor.getColumnIndex(column);
                    String value;
                    // amount is read as a double and formatted through NumberHelper instead of
                    // taking SQLite's text form.
                    if (column.equals("amount")) {
                        value = NumberHelper.formatDecimal(cursor.getDouble(index));

                    } else {
                        value = cursor.getString(index);
                    }
                    // Nulls become empty strings, so every row array keeps the same length and
                    // order as update_columns.
                    if (value == null) {
                        value = "";
                    }
                    jsonLine.put(value);
                }
                data.put(jsonLine);

            }
            cursor.close();
            jsonTable.put("update_data", data);
            JSONArray deleteColumns = new JSONArray();
            deleteColumns.put("id");
            deleteColumns.put("version");
            jsonTable.put("delete_columns", deleteColumns);
            JSONArray deleteData = new JSONArray();
            // Deleted rows are sent only as id and version, taken from the matching tombstone
            // table under the same sync_time condition.
            String sql2 = "select id, version from tbl_" + tableName + "_deleted where version > (select sync_time from tbl_setting limit 1)";
            Cursor cursor2 = db.rawQuery(sql2, null);
            while (cursor2.moveToNext()) {
                JSONArray jsonLine = new JSONArray();
                jsonLine.put(cursor2.getString(0));
                jsonLine.put(cursor2.getString(1));
                deleteData.put(jsonLine);
            }
            cursor2.close();
            // Each table opens and closes its own database connection inside the loop.
            db.close();
            dbHelper.close();
            jsonTable.put("delete_data", deleteData);
            syncData.put(jsonTable);

        }
        String jsonString = syncData.toString();
        return jsonString;
    }

    //处理从服务器抓来的Json数据
    Boolean processSyncJson(String jsonDataString) throws JSONException {

        JSONArray jsonData = null;
        // A normal reply is an array of tables. Anything else is parsed as an object, which is
        // either the server's error or one table.
        try {
            // If the text is neither an array nor an object, the JSONException from the fallback
            // parse propagates to the caller.
            jsonData = new JSONArray(jsonDataString);
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject reply = new JSONObject(jsonDataString);
            if (reply.has("error")) {
                //返回错误
                title = "同步出错";
                message = reply.getString("message");
                this.publishProgress();
                return false;
            } else if (!reply.has("table_name")) {
                title = "同步出错";
                message = "同步时出现严重错误";
                this.publishProgress();
                return false;

            }
            // A single table object is applied as an array of one table.
            jsonData = new JSONArray().put(reply);
        }
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Every table in the reply is applied inside one transaction. A table or row that throws
        // rolls it back, and the database is closed either way.
        db.beginTransaction();
        try {
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject jsontbl = jsonData.getJSONObject(i);
                String tablename = jsontbl.getString("table_name");
                // Table and column names from the reply are spliced into SQL below, so they are
                // first checked against the local schema. A mismatch throws
                // IllegalArgumentException, which ends the transaction without commit.
                JSONArray jsonColumns = (JSONArray) jsontbl.get("update_columns");
                checkSyncTable(db, tablename, jsonColumns);
                // Positions of id and version inside update_columns; either stays 0 if the reply
                // lacks that column.
                int RowIDIndex = 0, VersionIndex = 0;
                for (int j = 0; j < jsonColumns.length(); j++) {
                    if (jsonColumns.getString(j).equalsIgnoreCase("id")) {
                        RowIDIndex = j;
                    } else if (jsonColumns.getString(j).equalsIgnoreCase("version")) {
                        VersionIndex = j;
                    }
                }
                JSONArray jsonArray = (JSONArray) jsontbl.get("update_data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONArray jsonLine = (JSONArray) jsonArray.get(j);

                    String rowid = jsonLine.getString(RowIDIndex);
                    String version = jsonLine.getString(VersionIndex);
                    //检查本地是否存在
                    String sql = "select * from tbl_" + tablename + " where id='" + escSQL(rowid) + "'";
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor.moveToNext()) {
                        //存在，需要更新
                        String Ssql = "Update tbl_" + tablename + " Set ";
                        // The set clause starts at column 1, so column 0 of the reply is not
                        // written; every other column is written as a quoted literal.
                        for (int col = 1; col < jsonColumns.length(); col++) {
                            Ssql += "[" + jsonColumns.getString(col) + "]" + "='" + escSQL(String.valueOf(jsonLine.get(col))) + "'";
                            if (col != jsonColumns.length() - 1) {
                                Ssql += ",";
                            }
                        }
                        // The version guard overwrites only a local row that is older. A local row
                        // whose version compares equal or newer keeps its data, and the update
                        // changes nothing.
                        Ssql += " where id = '" + escSQL(rowid) + "' and version < '" + escSQL(version) + "'";
                        db.execSQL(Ssql);
                    } else {
                        //不存在，新插入
                        //判断是否不需要新插入
                        sql = "select id from tbl_" + tablename + "_deleted where id='" + escSQL(rowid) + "' and version>'" + escSQL(version) + "'";
                        Cursor cdeleted = db.rawQuery(sql, null);
                        if (!cdeleted.moveToNext()) {
                            // The bracketed column list is joined with "],[", giving "[id],[name]"
                            // for two columns, and it matches the value order built below.
                            String columsString = "[" + StringHelper.join(jsonColumns, "],[") + "]";
                            StringBuilder valuesBuilder = new StringBuilder();
                            for (int col = 0; col < jsonLine.length(); col++) {
                                if (col > 0) {
                                    valuesBuilder.append("','");
                                }
                                valuesBuilder.append(escSQL(String.valueOf(jsonLine.get(col))));
                            }
                            String valuesString = "'" + valuesBuilder + "'";
                            String Isql = "Insert Into tbl_" + tablename + " (" + columsString + ") Values(" + valuesString + ")";
                            db.execSQL(Isql);
                            //删除废纸篓中数据
                            sql = "delete from tbl_" + tablename + "_deleted where id='" + escSQL(rowid) + "'";
                            db.execSQL(sql);
                        }
                        cdeleted.close();

                    }
                    cursor.close();
                }
                //处理服务器端删除的数据
                JSONArray jsonDeleted = (JSONArray) jsontbl.get("delete_data");
                for (int j = 0; j < jsonDeleted.length(); j++) {
                    JSONArray jsonel = (JSONArray) jsonDeleted.get(j);
                    String id = jsonel.getString(0);
                    String version = jsonel.getString(1);
                    // A server-side delete removes the local row only if the local version is
                    // older than the deletion's version.
                    String sql = "delete from tbl_" + tablename + " where id='" + escSQL(id) + "' and version<'" + escSQL(version) + "'";

                    db.execSQL(sql);
                }
            }
            // Reached only when every table and row went through; the finally block then commits,
            // or rolls back if this line was skipped.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            dbHelper.close();
        }
        // Run after the sync transaction has ended; each call opens its own connection for one
        // lookup table whose id bills refer to.
        restoreTable("account");
        restoreTable("borrower");
        restoreTable("category");
        restoreTable("sub_category");
        restoreTable("member");
        return true;
    }

    //确认表名和列名在本地数据库中存在
    private void checkSyncTable(SQLiteDatabase db, String tablename, JSONArray columns) throws JSONException {
        // Both the live table and its _deleted twin must exist, so the count must be exactly 2;
        // the names go in as bound parameters.
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name in (?,?)",
                new String[]{"tbl_" + tablename, "tbl_" + tablename + "_deleted"});
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        if (count != 2) {
            throw new IllegalArgumentException("unknown table: " + tablename);
        }
        // "limit 0" returns no rows but still exposes the table's column names for the
        // case-insensitive match below.
        Cursor columnCursor = db.rawQuery("select * from tbl_" + tablename + " limit 0", null);
        String[] localColumns = columnCursor.getColumnNames();
        columnCursor.close();
        for (int j = 0; j < columns.length(); j++) {
            String column = columns.getString(j);
            boolean found = false;
            for (String localColumn : localColumns) {
                if (localColumn.equalsIgnoreCase(column)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new IllegalArgumentException("unknown column: " + column);
            }
        }
    }

    //还原删除的表格,防止出现账目中有没有内容的名称
    void restoreTable(String tablename) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Finds tombstones whose id is still referenced by tbl_bill's <name>_id column. If
        // category "ab12" was deleted but a bill still has category_id "ab12", that category row
        // is copied back.
        String sql = "select id from tbl_" + tablename + "_deleted where id in ( select "
                + tablename + "_id from tbl_bill)";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            // "select *" copies the tombstone row column for column into the live table, so both
            // tables need the same column layout.
            sql = "insert into tbl_" + tablename + " select * from  tbl_" + tablename + "_deleted where id ='" + escSQL(id) + "'";
            db.execSQL(sql);
        }
        cursor.close();
        // Removes every tombstone whose id is now present in the live table, including the ones
        // just restored.
        sql = "delete from tbl_" + tablename + "_deleted where  id in (select id from tbl_" + tablename + ")";
        db.execSQL(sql);
        db.close();

    }

    /**
     * Runs on the background thread. Each step that fails has already published its own alert, so
     * this method only returns false; publishProgress(0) changes the progress dialog text instead.
     */
    public Boolean syncTables() {

        this.message = "正在开始同步";
        this.publishProgress(0);
        try {
            if (!getToken()) {
                return false;
            }
        } catch (JSONException e1) {
            System.err.println("Error when getToken");
            e1.printStackTrace();
            this.title = "错误";
            this.message = "检查账号出错";
            this.publishProgress();
            return false;
        }

        //目前只读取和更新了user_id 以外的所有字段，如果想更改的话可以通过在getSyncData中修改
        String[] syncGroups = {"bill", "account", "borrower", "category", "sub_category", "member"};

        try {
            message = "正在同步 ";
            publishProgress(0);
            Boolean r = syncOneBatchTable(syncGroups);
            if (!r) {
                return false;
            }

        } catch (Exception e) {
            title = "出错";
            message = "同步时出现未知错误";
            this.publishProgress();


            e.printStackTrace();
            return false;

        }
        //记录更新时间
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The stamp is written only after the reply was applied. A failed sync leaves the old
        // sync_time, so the same local changes are collected again next time.
        db.execSQL("update tbl_setting set sync_time=CURRENT_TIMESTAMP");

        db.close();
        dbHelper.close();

        //Clear CacheData
        Model.clearCaches();
        return true;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] must be present. CHECK also reads params[1] and params[2] as username and
        // password, and a JSONException there is only printed.
        taskType = params[0];
        if (params[0].equals(SyncHelper.SYNC)) {
            syncSuccess = syncTables();
        } else if (params[0].equals(SyncHelper.CHECK)) {
            try {
                getToken(params[1],
                        params[2], true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (params[0].equals(SyncHelper.DOWNLOAD)) {

        } else if (params[0].equals(SyncHelper.UPLOAD)) {

        }

        return null;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        // The progress dialog always closes. The completion alert appears only after a successful
        // SYNC, and the callback is hooked to its OK button only when one is set.
        this.dialog.dismiss();
        if (SyncHelper.SYNC.equals(taskType) && this.syncSuccess) {
            MessageBox msgbox = new MessageBox(context);
            if (onCompleted != null) {
                msgbox.setOKClick(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onCompleted != null) {
                            onCompleted.onAction();
                        }

                    }
                });
            }
            msgbox.showAlert("完成", "同步已经完成");

        }
    }

    @Override
    protected void onPreExecute() {
        // A fresh dialog is made on the UI thread before the background work starts, and the
        // progress updates write into it.
        dialog = new MessageBox(context);
        dialog.showProgress("请稍候", "正在处理，请稍候");

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!this.isCancelled()) {
            // A progress value of 0 updates the progress dialog text, adding an ellipsis. A
            // publish without values pops a separate alert with the current title and message.
            // Nothing is shown once the task is cancelled.
            if (values.length > 0 && values[0] == 0) {

                this.dialog.setContent(message + "…");
            } else {
                MessageBox msgbox = new MessageBox(context);
                msgbox.showAlert(title, message);
            }
        }
    }


    /**
     * Doubles single quotes for values placed inside quoted SQL literals, so O'Neil becomes
     * O''Neil; null becomes an empty string.
     */
    public String escSQL(String data) {
        return data == null ? "" : data.replace("'", "''");
    }

    /**
     * 定义一个接口，以后完成异步操作后，机会调用接口
     */
    public interface Callback {
        /**
         * Called on the UI thread when the user taps OK on the completion alert.
         */
        void onAction();
    }
}
