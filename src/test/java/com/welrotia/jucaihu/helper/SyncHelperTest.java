/*
 * Feeds SyncHelper.processSyncJson hand-built answers for the account table and checks the rows it
 * leaves, using DatabaseTest's exec and one to set up and read tbl_account and tbl_account_deleted
 * directly. An answer is a list of tables, each with its update columns, update rows and deletions
 * given as id and version. Versions are date-time strings, and these tests pin down that the later
 * one wins between a local row, an incoming row, a local deletion and an incoming deletion. They
 * also check that an account a bill still uses survives a deletion, and that an error reply
 * returns false and shows an alert.
 */
package com.welrotia.jucaihu.helper;

import com.welrotia.jucaihu.AppTest;
import com.welrotia.jucaihu.Main;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Model;

import org.junit.Before;
import org.junit.Test;

import static com.welrotia.jucaihu.DatabaseTest.exec;
import static com.welrotia.jucaihu.DatabaseTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules SyncHelper applies to the service's answer. */
public class SyncHelperTest extends AppTest {

    Main main;
    SyncHelper sync;

    @Before
    public void database() {
        main = firstRun();
        // The helper is built on the Main from the wizard, so it works on the freshly created
        // database.
        sync = new SyncHelper(main);
    }

    /**
     * Each row must follow the order of update_columns: id, name, kind, amount, description,
     * version; each deletion is id then version.
     */
    static String answer(String rows, String deletions) {
        return "[{\"table_name\":\"account\",\"update_columns\":[\"id\",\"name\",\"kind\",\"amount\",\"description\",\"version\"],"
                + "\"update_data\":[" + rows + "],\"delete_data\":[" + deletions + "]}]";
    }

    @Test
    public void newerRowsWinAndOlderOnesAreIgnored() throws Exception {
        // Every local account is set to 2020, so the 2021 row replaces 01, the 2019 row for 02 is
        // ignored, and a9, which is absent here, is inserted despite its old version.
        exec("UPDATE tbl_account SET version=?", "2020-01-01 00:00:00");
        assertTrue(sync.processSyncJson(answer(
                "[\"01\",\"零钱\",\"cash\",\"3.0\",\"\",\"2021-01-01 00:00:00\"],"
                + "[\"02\",\"旧卡\",\"card\",\"0.0\",\"\",\"2019-01-01 00:00:00\"],"
                + "[\"a9\",\"新账户\",\"card\",\"7.5\",\"\",\"2019-01-01 00:00:00\"]", "")));
        assertEquals("零钱", one("SELECT name FROM tbl_account WHERE id=?", "01"));
        assertEquals("2021-01-01 00:00:00", one("SELECT version FROM tbl_account WHERE id=?", "01"));
        assertEquals("银行卡", one("SELECT name FROM tbl_account WHERE id=?", "02"));
        assertEquals("7.5", one("SELECT amount FROM tbl_account WHERE id=?", "a9"));

        // one table alone, not in an array, is applied too
        String table = answer("[\"a8\",\"钱包\",\"cash\",\"1.0\",\"\",\"2021-01-01 00:00:00\"]", "");
        // Dropping the outer brackets leaves a single table object.
        assertTrue(sync.processSyncJson(table.substring(1, table.length() - 1)));
        assertEquals("钱包", one("SELECT name FROM tbl_account WHERE id=?", "a8"));
    }

    @Test
    public void deletionsAndTombstonesDecideByVersion() throws Exception {
        String insert = "INSERT INTO tbl_account (id, name, version) VALUES (?, ?, ?)";
        exec(insert, "x1", "甲", "2020-01-01 00:00:00");
        exec(insert, "x2", "乙", "2020-01-01 00:00:00");
        // Deleting x1 and x2 leaves tombstones in tbl_account_deleted.
        exec("DELETE FROM tbl_account WHERE id IN (?, ?)", "x1", "x2");
        // The tombstone versions are then set so that x1's deletion is older than the incoming
        // 2020-02-01 rows and x2's is newer.
        exec("UPDATE tbl_account_deleted SET version=? WHERE id=?", "2020-01-15 00:00:00", "x1");
        exec("UPDATE tbl_account_deleted SET version=? WHERE id=?", "2020-06-01 00:00:00", "x2");
        exec(insert, "y1", "丙", "2020-01-01 00:00:00");
        exec(insert, "y2", "丁", "2022-01-01 00:00:00");
        // Incoming deletions carry 2021-01-01, so y1 from 2020 is older and goes while y2 from
        // 2022 is newer and stays.
        sync.processSyncJson(answer(
                "[\"x1\",\"甲\",\"cash\",\"0\",\"\",\"2020-02-01 00:00:00\"],"
                + "[\"x2\",\"乙\",\"cash\",\"0\",\"\",\"2020-02-01 00:00:00\"]",
                "[\"y1\",\"2021-01-01 00:00:00\"],[\"y2\",\"2021-01-01 00:00:00\"]"));
        // a row deleted here after the incoming version stays deleted; an older deletion gives way
        assertNull(one("SELECT id FROM tbl_account WHERE id=?", "x2"));
        // The older deletion gives way: x1 comes back and its tombstone is removed.
        assertEquals("甲", one("SELECT name FROM tbl_account WHERE id=?", "x1"));
        assertNull(one("SELECT id FROM tbl_account_deleted WHERE id=?", "x1"));
        // a deletion removes only rows older than itself
        assertNull(one("SELECT id FROM tbl_account WHERE id=?", "y1"));
        assertEquals("丁", one("SELECT name FROM tbl_account WHERE id=?", "y2"));
    }

    @Test
    public void recordsThatBillsStillUseComeBack() throws Exception {
        // An expense bill puts an account in use before an answer deletes both default accounts
        // with a version newer than theirs.
        com.welrotia.jucaihu.DatabaseTest.bill("expense", 4, "2026-01-01");
        exec("UPDATE tbl_account SET version=?", "2020-01-01 00:00:00");
        sync.processSyncJson(answer("", "[\"01\",\"2021-01-01 00:00:00\"],[\"02\",\"2021-01-01 00:00:00\"]"));
        // Caches are cleared so that getById reads the table rather than a cached account.
        Model.clearCaches();
        assertEquals("现金", Account.getById(main, "01").getName());
        assertNull(Account.getById(main, "02"));
        // Account 01 stays with no tombstone, while 02 is removed.
        assertNull(one("SELECT id FROM tbl_account_deleted WHERE id=?", "01"));
    }

    @Test
    public void errorRepliesAreShownAsAlerts() throws Exception {
        // An object with an error field makes processSyncJson return false, and its alert appears
        // only once settle has run the main looper.
        assertFalse(sync.processSyncJson("{\"error\":1,\"message\":\"服务器维护中\"}"));
        settle();
        assertEquals("同步出错", dialogTitle());
        assertEquals("服务器维护中", dialogText());
    }
}
