/*
 * Checks through the screens that the three switches on the Setting screen are saved and change
 * what BillEditor, the bill detail dialog and Main show. It also checks that a password set on the
 * Password screen makes Main, BillList and AnalyticsList ask for it after a restart. Each test
 * starts from the Main that the first-run wizard opens, and fromSettings reaches Setting or
 * Password by tapping a row of SettingList. newProcess() is called partway through a test to drop
 * the static login, setting and model state while the database on disk stays, so the next activity
 * started behaves as after a fresh launch.
 */
package com.welrotia.jucaihu;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welrotia.jucaihu.model.Bill;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings switches and the password lock. */
public class SettingsTest extends AppTest {

    /**
     * Replaced whenever a test starts Main again; its context is used for preferences and model
     * lookups.
     */
    Main main;

    @Before
    public void database() {
        // firstRun leaves a database in place, so the settings screens and the bill list have data
        // to work on.
        main = firstRun();
    }

    <T extends android.app.Activity> T fromSettings(int row, Class<T> type) {
        // The row is a position in SettingList's list: 0 opens Setting and 1 opens Password in the
        // tests below, and next asserts the started class before starting it.
        SettingList settings = start(SettingList.class);
        tapRow((ListView) settings.findViewById(R.id.lv_shortcut_list), row);
        return next(settings, type);
    }

    @Test
    public void switchesAreStoredAndChangeWhatTheScreensShow() {
        Setting setting = fromSettings(0, Setting.class);
        CheckBox title = setting.findViewById(R.id.cb_enable_bill_title);
        CheckBox member = setting.findViewById(R.id.cb_enable_bill_member);
        CheckBox update = setting.findViewById(R.id.cb_enable_auto_update);
        // Defaults on a fresh database are bill title off, member on and auto update on, and each
        // click below flips one of them.
        assertFalse(title.isChecked());
        assertTrue(member.isChecked());
        assertTrue(update.isChecked());
        click(title);
        click(member);
        click(update);
        click(setting, R.id.btn_ok);
        assertTrue(setting.isFinishing());
        // Reading the "setting" preferences with a default of true proves that OK wrote false
        // under enable_auto_update.
        assertFalse(main.getSharedPreferences("setting", 0).getBoolean("enable_auto_update", true));

        // With titles on and members off, BillEditor shows the title row and hides the member row.
        BillEditor editor = start(BillEditor.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tr_title).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.tr_member).getVisibility());
        type(editor, R.id.et_title, "早饭");
        type(editor, R.id.et_amount, "6");
        click(editor, R.id.btn_ok);
        // Only this one bill exists, so the first row of an empty condition is it, carrying the
        // typed title.
        assertEquals("早饭", Bill.getByCondition(main, "").get(0).getTitle());

        BillList list = start(BillList.class);
        // Tapping a row opens a dialog whose content view is the bill detail, which follows the
        // same two switches.
        tapRow((ListView) list.findViewById(R.id.lv_bill_list), 0);
        View detail = dialogContent();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tr_title).getVisibility());
        assertEquals("早饭", text(detail, R.id.tv_title));
        assertEquals(View.GONE, detail.findViewById(R.id.tr_member).getVisibility());

        main = start(Main.class);
        // Position 5 of Main's function grid starts BackupList; only the started intent is read,
        // so BackupList itself is never created.
        shadowOf((android.widget.GridView) main.findViewById(R.id.gv_func_list)).performItemClick(5);
        assertEquals(BackupList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The dialog must already be showing, and its title identifies it as the login form.
     */
    static Dialog loginForm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str(R.string.login_helper_login_form_title), dialogTitle());
        return dialog;
    }

    /**
     * click settles pending tasks, so the form has reacted by the time this returns.
     */
    static void login(Dialog form, String password) {
        type(form.findViewById(R.id.et_password), password);
        click(form.findViewById(R.id.btn_ok));
    }

    /**
     * This overload takes a view, since the login form's fields belong to a Dialog rather than to
     * an Activity.
     */
    static void type(View field, String text) {
        ((android.widget.TextView) field).setText(text);
    }

    @Test
    public void aPasswordLocksMainBillsAndReportsUntilItIsGiven() {
        // With no password stored yet, the current-password row is hidden.
        Password password = fromSettings(1, Password.class);
        assertEquals(View.GONE, password.findViewById(R.id.tr_current_password).getVisibility());
        type(password, R.id.et_password, "1234");
        type(password, R.id.et_password2, "123");
        // Entries that differ are refused with a message dialog, and the screen stays open.
        click(password, R.id.btn_ok);
        assertEquals(str(R.string.password_password_not_match), dialogText());
        assertFalse(password.isFinishing());
        type(password, R.id.et_password2, "1234");
        click(password, R.id.btn_ok);
        assertTrue(password.isFinishing());

        newProcess();
        // The password now comes from storage, so Main shows the login form as soon as it starts.
        main = start(Main.class);
        Dialog form = loginForm();
        login(form, "");
        // An empty entry is refused with a toast, and a wrong one with an alert while the form
        // stays up.
        assertEquals(str(R.string.login_password_required), toast());
        login(form, "9999");
        assertEquals(str(R.string.login_password_incorrect_title), dialogTitle());
        assertTrue(form.isShowing());
        // The form's add button starts BillEditor without logging in.
        click(form.findViewById(R.id.btn_add));
        assertEquals(BillEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login(form, "1234");
        assertFalse(form.isShowing());

        newProcess();
        BillList bills = start(BillList.class);
        form = loginForm();
        // Back on the login form finishes the BillList underneath it.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bills.isFinishing());
        AnalyticsList reports = start(AnalyticsList.class);
        login(loginForm(), "1234");
        assertFalse(reports.isFinishing());
        // After a login in this process, BillList opens without another dialog, since the count of
        // shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        start(BillList.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void changingNeedsTheCurrentPasswordAndTwoEmptyEntriesClearIt() {
        // The password is stored straight through LoginHelper, so Password opens with its
        // current-password row shown.
        com.welrotia.jucaihu.helper.LoginHelper.getInstance(main).savePassword("abc");
        Password password = fromSettings(1, Password.class);
        assertEquals(View.VISIBLE, password.findViewById(R.id.tr_current_password).getVisibility());
        type(password, R.id.et_current_password, "abd");
        click(password, R.id.btn_ok);
        assertFalse(password.isFinishing());
        assertEquals(str(R.string.password_current_password_incorrect), dialogText());
        // The right current password with both new fields left empty finishes the screen and
        // clears the password.
        type(password, R.id.et_current_password, "abc");
        click(password, R.id.btn_ok);
        assertTrue(password.isFinishing());

        newProcess();
        // After a restart, Main shows no login form and LoginHelper reports no password.
        int shown = ShadowDialog.getShownDialogs().size();
        main = start(Main.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(com.welrotia.jucaihu.helper.LoginHelper.getInstance(main).hasPassword());
    }
}
