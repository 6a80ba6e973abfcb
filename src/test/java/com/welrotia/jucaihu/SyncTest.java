/*
 * Runs sign-up, account checks, sync and the update check against the SyncServer that ServiceTest
 * starts on a local port, driving SignUp, SyncConfig, Sync, Wizard and Main through their screens.
 * The helpers chain these steps: signUp registers the account, configure enters it and presses
 * Done, sync runs one sync and drops the model caches, and aWebUserOnThisDevice runs the wizard's
 * web-user path. switchDevice moves the whole database folder aside and brings another in, so one
 * test can act as two phones sharing one account. tick spaces changes at least one clock second
 * apart, so their times compare in order.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.welrotia.jucaihu.helper.HttpHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Model;
import com.welrotia.jucaihu.model.Setting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends ServiceTest {

    /**
     * This account is used for every sign-up and sync in these tests.
     */
    static final String USER = "xiaoming", PASSWORD = "mima123";

    /** Signs up through SignUp, as opened from SyncConfig. */
    SyncConfig signUp(SyncConfig config) {
        // A successful sign-up shows a success alert, and its OK closes SignUp.
        click(config, R.id.btn_signup);
        SignUp signUp = next(config, SignUp.class);
        type(signUp, R.id.et_username, USER);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.et_password2, PASSWORD);
        type(signUp, R.id.et_email, "xiaoming@mail.example");
        click(signUp, R.id.btn_ok);
        assertEquals(str(R.string.cmn_dialog_title_success), dialogTitle());
        dialogOk();
        assertTrue(signUp.isFinishing());
        return config;
    }

    /** Enters the account in SyncConfig and presses Done. */
    static void configure(SyncConfig config) {
        type(config, R.id.et_username, USER);
        type(config, R.id.et_password, PASSWORD);
        click(config, R.id.btn_done);
    }

    /** Taps sync on the Sync screen and closes the alert that reports it. */
    static void sync() {
        Sync sync = start(Sync.class);
        click(sync, R.id.ll_sync);
        assertEquals("完成", dialogTitle());
        dialogOk();
        // The caches are dropped so that later getById and getAll calls read the rows that sync
        // wrote.
        Model.clearCaches();
    }

    /** Waits for the clock's next second, as sync compares times to the second. */
    static void tick() {
        // This busy-waits until the whole second changes: if called at 12.7 s it spins until 13.0
        // s, so anything changed afterwards carries a later second than anything before it.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.yield();
        }
    }

    @Test
    public void signUpChecksItsFieldsAndStoresTheAccount() {
        firstRun();
        SyncConfig config = start(SyncConfig.class);
        click(config, R.id.btn_signup);
        SignUp signUp = next(config, SignUp.class);
        // Each row holds username, password, repeat, email and the name of the string the toast
        // must show. Fields are filled one more at a time, so each check is reached in turn.
        String[][] steps = {{"", "", "", "", "sign_up_username_required"}, {USER, "", "", "", "sign_up_password_required"},
                {USER, PASSWORD, "", "", "sign_up_password_repeat_required"}, {USER, PASSWORD, "x", "", "sign_up_password_not_match"},
                {USER, PASSWORD, PASSWORD, "", "sign_up_email_required"}, {USER, PASSWORD, PASSWORD, "a@b", "sign_up_email_format_incorrect"}};
        for (String[] step : steps) {
            type(signUp, R.id.et_username, step[0]);
            type(signUp, R.id.et_password, step[1]);
            type(signUp, R.id.et_password2, step[2]);
            type(signUp, R.id.et_email, step[3]);
            click(signUp, R.id.btn_ok);
            // The string is looked up by its name, so a failing step's name appears in the
            // assertion message.
            assertEquals(step[4], str(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(step[4], "string", "com.welrotia.jucaihu")), toast());
        }
        // Valid fields register the account and store its username in the settings.
        signUp(config);
        assertEquals(USER, Setting.getInstance(config).getSyncUsername());

        // Signing up again with the same username is refused by the server with an error alert.
        signUp = start(SignUp.class);
        type(signUp, R.id.et_username, USER);
        type(signUp, R.id.et_password, "x");
        type(signUp, R.id.et_password2, "x");
        type(signUp, R.id.et_email, "other@mail.example");
        click(signUp, R.id.btn_ok);
        assertEquals(str(R.string.cmn_dialog_title_error), dialogTitle());
        assertEquals("用户名已被使用", dialogText());
    }

    @Test
    public void verifyTellsRightFromWrongAndDoneStoresTheAccount() {
        firstRun();
        String password = "it's" + PASSWORD; // kept as typed through each save
        // The account is registered on the server directly, so this test never goes through
        // SignUp.
        server.answer("/sync/signup.php", java.util.Map.of("username", USER, "password", password, "email", "a@b.c"));
        SyncConfig config = start(SyncConfig.class);
        // Verify with an empty username stops at a toast before any request is made.
        click(config, R.id.btn_verify);
        assertEquals(str(R.string.sync_config_username_required), toast());
        type(config, R.id.et_username, USER);
        type(config, R.id.et_password, "wrong");
        click(config, R.id.btn_verify);
        assertEquals("出错", dialogTitle());
        assertEquals("用户名或密码错误", dialogText());
        type(config, R.id.et_password, password);
        click(config, R.id.btn_verify);
        assertEquals("成功", dialogTitle());
        // A successful verify stores nothing; the sync username stays empty until Done.
        assertEquals("", Setting.getInstance(config).getSyncUsername());

        // Auto sync is turned on before Done and saved in the "settings" preferences as AutoSync.
        click((CheckBox) config.findViewById(R.id.cb_auto_sync));
        click(config, R.id.btn_done);
        assertTrue(config.isFinishing());
        config = start(SyncConfig.class);
        // Reopening SyncConfig shows the saved password.
        assertEquals(password, text(config.getWindow().getDecorView(), R.id.et_password));
        click(config, R.id.btn_done);
        newProcess();
        // newProcess drops the cached Setting, so these values are read back from storage.
        assertEquals(password, Setting.getInstance(config).getSyncPassword());
        assertTrue(config.getSharedPreferences("settings", 0).getBoolean("AutoSync", false));
        // with auto sync on, opening Sync syncs at once
        start(Sync.class);
        assertEquals("完成", dialogTitle());
    }

    @Test
    public void aWebUserSyncsFromTheWizardAndThenReachesMain() {
        // The account exists on the server before the wizard runs, as for a user who signed up
        // elsewhere.
        server.answer("/sync/signup.php", java.util.Map.of("username", USER, "password", PASSWORD, "email", "a@b.c"));
        SyncConfig config = aWebUserOnThisDevice();
        assertEquals(Main.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        // After the first sync, the user id and the default account's id are the values the
        // server's data sets.
        assertEquals("10100", Setting.getInstance(config).getUserId());
        assertNotNull(Account.getById(config, "10101"));
    }

    static File dataFolder() {
        // This is the folder holding jucaihu.db; its parent holds the phoneA and phoneB folders.
        return RuntimeEnvironment.getApplication().getDatabasePath("jucaihu.db").getParentFile();
    }

    /** Puts this device's data folder aside and brings in another's, as on a second phone. */
    void switchDevice(File away, File in) throws Exception {
        away.mkdirs();
        for (File file : dataFolder().listFiles()) {
            // REPLACE_EXISTING is used because the away folder may still hold files from an
            // earlier switch.
            Files.move(file.toPath(), new File(away, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The incoming folder does not exist the first time, which leaves an empty data folder, as
        // on a new phone.
        for (File file : in.exists() ? in.listFiles() : new File[0]) {
            Files.move(file.toPath(), new File(dataFolder(), file.getName()).toPath());
        }
        // newProcess then drops the caches that still describe the files just moved out.
        newProcess();
    }

    @Test
    public void dataComesBackAfterResetAndReachesASecondDevice() throws Exception {
        Main main = firstRun();
        signUp(start(SyncConfig.class));
        BillEditor editor = start(BillEditor.class);
        type(editor, R.id.et_amount, "12.5");
        type(editor, R.id.et_description, "晚饭");
        click(editor, R.id.btn_ok);
        // Together with the bill, an extra cash account and an expense category give the sync
        // something to send up.
        Account wallet = new Account(main);
        wallet.setName("钱包");
        wallet.setKind("cash");
        wallet.setAmount(20);
        wallet.create();
        Category pets = new Category(main);
        pets.setName("宠物");
        pets.setKind("expense");
        pets.create();
        sync();
        String billId = Bill.getByCondition(main, "").get(0).getId();
        // After the first sync the bill points at account 10101, and the second sync below leaves
        // that id as it is.
        assertEquals("10101", Bill.getById(main, billId).getAccountId());
        sync();
        // the ids are prefixed once only
        assertEquals("10101", Bill.getById(main, billId).getAccountId());
        assertEquals("现金", Account.getById(main, "10101").getName());

        Reset reset = start(Reset.class);
        // Reset's OK and then its confirmation remove the local data.
        click(reset, R.id.btn_ok);
        dialogOk();
        assertNull(Bill.getById(main, billId));
        // Entering the account again and syncing brings back the bill, the wallet and the
        // category.
        configure(start(SyncConfig.class));
        sync();
        Bill bill = Bill.getById(main, billId);
        // The expense typed as 12.5 comes back stored as -12.5.
        assertEquals(-12.5, bill.getAmount(), 0);
        assertEquals("晚饭", bill.getDescription());
        assertEquals("10101", bill.getAccountId());
        assertEquals(20.0, Account.getById(main, wallet.getId()).getAmount(), 0);
        assertEquals("宠物", Category.getById(main, pets.getId()).getName());
        // The count is the two default accounts plus the wallet.
        assertEquals(2 + 1, Account.getAll(main).size());

        // phoneB does not exist yet, so the first switch gives an empty device on which the wizard
        // must run.
        File phoneA = new File(dataFolder().getParentFile(), "phoneA"), phoneB = new File(dataFolder().getParentFile(), "phoneB");
        switchDevice(phoneA, phoneB);
        aWebUserOnThisDevice();
        assertEquals("晚饭", Bill.getById(main, billId).getDescription());
        assertEquals(3, Account.getAll(main).size());
        // tick makes the removal's time later than the bill's last sync time.
        tick();
        Bill.getById(main, billId).remove();
        sync();

        switchDevice(phoneB, phoneA);
        tick();
        // Back on phone A, after another tick, the sync applies phone B's removal and keeps all
        // three accounts.
        sync();
        assertNull(Bill.getById(main, billId));
        assertEquals(0, Bill.getCountByCondition(main, ""));
        assertEquals(3, Account.getAll(main).size());
    }

    /** Runs the wizard as a web user and syncs from the SyncConfig it opens. */
    SyncConfig aWebUserOnThisDevice() {
        Wizard wizard = start(Wizard.class);
        // The web-user button is chosen on the first Wizard before OK.
        click(wizard, R.id.rb_web_user);
        click(wizard, R.id.btn_ok);
        Wizard2 wizard2 = next(wizard, Wizard2.class);
        click(wizard2, R.id.btn_done);
        // once the database is ready SyncConfig opens, and only its sync opens Main
        SyncConfig config = next(wizard2, SyncConfig.class);
        assertNull(shadowOf(wizard2).getNextStartedActivity());
        configure(config);
        // The dialog text is the assertion message, so a failed sync shows its reason.
        assertEquals(dialogText(), "完成", dialogTitle());
        dialogOk();
        Model.clearCaches();
        return config;
    }

    @Test
    public void syncScreenAboutWebsiteAndAnUnknownUser() {
        Main main = firstRun();
        Sync sync = start(Sync.class);
        click(sync, R.id.ll_sync);
        // With no account set, tapping sync opens SyncConfig for a result instead of syncing.
        assertEquals(SyncConfig.class.getName(), shadowOf(sync).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(sync, R.id.ll_about_sync);
        assertEquals(str(R.string.sync_dialog_about_sync_title), dialogTitle());
        click(sync, R.id.ll_open_website);
        assertEquals(Intent.ACTION_VIEW, shadowOf(sync).getNextStartedActivity().getAction());

        Setting setting = Setting.getInstance(main);
        // An account the server does not know, written straight into the settings, makes sync end
        // in an error alert.
        setting.setSyncUsername("nobody");
        setting.setSyncPassword("x");
        setting.update();
        click(sync, R.id.ll_sync);
        assertEquals("出错", dialogTitle());
        assertEquals("用户名或密码错误", dialogText());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        firstRun();
        // Against the server that ServiceTest started, Main's update check shows no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        start(Main.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        server.stop();
        // A server started with 51 instead of 50 makes Main offer a download, and the host is
        // moved to its port.
        server = new sync.SyncServer(apk, 51).start(0);
        HttpHelper.HOST = "http://127.0.0.1:" + server.port() + "/";
        Main main = start(Main.class);
        assertEquals(str(R.string.update_helper_download_confirm_title), dialogTitle());
        dialogOk();
        // OK downloads the file and hands it to an ACTION_VIEW intent with the package-archive
        // type; the file holds the same bytes the server serves.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // With auto update off Main does not ask, and with it on again but the host aimed at a
        // closed port the failed check shows nothing either, so the dialog count is unchanged
        // after both starts.
        main.getSharedPreferences("setting", 0).edit().putBoolean("enable_auto_update", false).commit();
        shown = ShadowDialog.getShownDialogs().size();
        start(Main.class);
        HttpHelper.HOST = "http://127.0.0.1:9/";
        main.getSharedPreferences("setting", 0).edit().putBoolean("enable_auto_update", true).commit();
        start(Main.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
