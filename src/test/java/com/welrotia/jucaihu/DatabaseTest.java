/*
 * Robolectric tests of the database's upgrade, reset and backup paths, plus static helpers that
 * other tests use. one and exec open a new DatabaseHelper connection on each call and close it
 * afterwards. bill writes a bill through the Bill model, using the 01 ids of the default account,
 * category, subcategory and member that the wizard creates.
 */
package com.welrotia.jucaihu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.welrotia.jucaihu.helper.DatabaseHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Member;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTest {

    Main main;

    @Before
    public void database() {
        main = firstRun();
    }

    public static String one(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        // Returns the first column of the first row as text, or null when the query yields no row.
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    public static void exec(String sql, Object... args) {
        SQLiteDatabase db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    public static Bill bill(String kind, double amount, String date) {
        Bill bill = new Bill(org.robolectric.RuntimeEnvironment.getApplication());
        bill.setKind(kind);
        bill.setAmount(amount);
        bill.setDate(date);
        bill.setAccountId("01");
        bill.setCategoryId("01");
        bill.setSubCategoryId("01");
        bill.setMemberId("01");
        bill.create();
        return bill;
    }

    @Test
    public void anOlderDatabaseIsRebuiltToTheSchemaKeepingItsRows() {
        // Dropping a column and setting version 3 makes the database look like an older one.
        exec("ALTER TABLE tbl_member DROP COLUMN description");
        exec("UPDATE tbl_setting SET version=?", "3");
        assertEquals(null, one("SELECT name FROM pragma_table_info(?) WHERE name=?", "tbl_member", "description"));

        // newProcess drops the static caches and login, so Main starts as if after a restart and
        // runs the upgrade.
        newProcess();
        main = start(Main.class);
        assertEquals("description", one("SELECT name FROM pragma_table_info(?) WHERE name=?", "tbl_member", "description"));
        assertEquals("2", one("SELECT count(*) FROM tbl_member"));
        assertEquals("自己", Member.getById(main, "01").getName());
        assertEquals("50", one("SELECT version FROM tbl_setting"));
        // the triggers are back: a deleted member moves to its twin table with the deletion time
        Member.getById(main, "02").remove();
        // The twin row's version is compared as text with "2008", so any later timestamp passes.
        assertTrue(one("SELECT version FROM tbl_member_deleted WHERE id=?", "02").compareTo("2008") > 0);
    }

    @Test
    public void resetLeavesOnlyTheDefaultData() {
        bill("expense", 3, "2026-01-02");
        Account account = new Account(main);
        account.setName("钱包");
        account.setKind("cash");
        account.create();

        // The editor is started but not closed before the reset runs.
        click(main, R.id.btn_new_bill); // opened and left, as a user might
        SettingList settings = start(SettingList.class);
        // Row 3 of the settings list opens Reset. The confirm box comes first, and only its OK
        // performs the reset.
        tapRow((ListView) settings.findViewById(R.id.lv_shortcut_list), 3);
        Reset reset = next(settings, Reset.class);
        click(reset, R.id.btn_ok);
        assertEquals(str(R.string.reset_reset_cofnfirm_title), dialogTitle());
        dialogOk();
        assertEquals(str(R.string.reset_reset_successful_title), dialogTitle());
        assertEquals(0, Bill.getCountByCondition(main, ""));
        assertEquals(2, Account.getAll(main).size());
        assertEquals("0", one("SELECT count(*) FROM tbl_account WHERE name=?", "钱包"));
        // Only the default data is left: two accounts, no custom account, 12 categories and no
        // bills.
        assertEquals("12", one("SELECT count(*) FROM tbl_category"));
    }

    @Test
    public void aBackupIsListedRestoredAndDeleted() {
        // Backups need mounted external storage, and the jucaihu folder holds one file per backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingList settings = start(SettingList.class);
        tapRow((ListView) settings.findViewById(R.id.lv_shortcut_list), 2);
        BackupList backups = next(settings, BackupList.class);
        ListView list = backups.findViewById(R.id.lv_backup_list);
        assertEquals(View.VISIBLE, backups.findViewById(R.id.tv_no_item).getVisibility());
        click(backups, R.id.btn_new);
        assertEquals(str(R.string.backup_list_backup_success), toast());
        File folder = new File(Environment.getExternalStorageDirectory(), "jucaihu");
        assertEquals(1, folder.listFiles().length);
        assertEquals(1, list.getAdapter().getCount());

        bill("expense", 5, "2026-03-04");
        // The sync user is set after the backup, so restoring must clear it along with the new
        // bill.
        SyncTest.configure(start(SyncConfig.class));
        assertEquals(1, Bill.getCountByCondition(main, ""));
        // Context entry 0 restores and entry 1 deletes, each only after OK on its confirm box.
        contextMenu(list, 0, 0);
        dialogOk();
        assertEquals(str(R.string.backup_list_restore_success), toast());
        assertEquals(0, Bill.getCountByCondition(main, ""));
        // the sync user set after the backup is gone with it
        assertEquals("", text(start(SyncConfig.class).getWindow().getDecorView(), R.id.et_username));

        contextMenu(list, 0, 1);
        dialogOk();
        assertEquals(0, folder.listFiles().length);
        assertEquals(View.VISIBLE, backups.findViewById(R.id.tv_no_item).getVisibility());
    }

    @Test
    public void withoutStorageNoBackupIsMade() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BackupList backups = start(BackupList.class);
        click(backups, R.id.btn_new);
        assertEquals(str(R.string.backup_list_backup_no_sdcard), toast());
        // Without storage, the folder is not even created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jucaihu").exists());
    }
}
