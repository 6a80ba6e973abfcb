/*
 * Each test writes its data straight into the database through the model classes and the shared
 * bill helpers. It then opens a list from a slot of Main's function grid and checks the list's
 * figures, the detail dialog a row tap shows, the context menu and the editor's validation toasts.
 * Context menu item 0 opens a row's bills, 1 opens its editor and 2 deletes it, with a
 * confirmation dialog when nothing blocks the deletion. Lists are started again after direct
 * database changes so they show them.
 */
package com.welrotia.jucaihu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;
import com.welrotia.jucaihu.model.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.welrotia.jucaihu.BillListTest.borrowBill;
import static com.welrotia.jucaihu.DatabaseTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, categories and sub-categories, members and borrowers: lists, details, editors. */
public class RecordsTest extends AppTest {

    /**
     * Set before each test; fromGrid clicks its grid.
     */
    Main main;

    @Before
    public void database() {
        main = firstRun();
    }

    <T extends android.app.Activity> T fromGrid(int slot, Class<T> type) {
        // Clicks the slot on Main's grid and returns what next() gives for the activity that click
        // started.
        shadowOf((android.widget.GridView) main.findViewById(R.id.gv_func_list)).performItemClick(slot);
        return next(main, type);
    }

    static View detail() {
        // A row tap shows its details in a dialog and this reads the newest one, so call it right
        // after the tap it belongs to.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String startedWith(android.app.Activity activity, String extra) {
        // Takes the next started intent, so each call sees a new one. It joins the target class
        // and one string extra so a single comparison checks both.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra(extra);
    }

    @Test
    public void accountsShowTheirBalancesAndTheEditorChecksItsFields() {
        // Account 02 starts at 100. The figures below add up if both bill() rows land on account
        // 01: 5 − 30 + 40 moved in = 15 for 01, 100 − 40 moved out = 60 for 02, and 75 in all.
        Account card = Account.getById(main, "02");
        card.setAmount(100);
        card.update();
        bill("expense", 30, "2026-01-01");
        bill("income", 5, "2026-01-02");
        Bill transfer = new Bill(main);
        transfer.setKind("transfer");
        transfer.setAmount(40);
        transfer.setDate("2026-01-03");
        transfer.setAccountId("02");
        transfer.setToAccountId("01");
        transfer.create();

        AccountList accounts = fromGrid(1, AccountList.class);
        ListView list = accounts.findViewById(R.id.lv_account_list);
        // Two accounts and a total row, in that order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("15.0", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("amount"));
        assertEquals("60.0", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("amount"));
        assertEquals("75.0", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("amount"));
        tapRow(list, 2);
        assertEquals(str(R.string.cmn_model_total), text(detail(), R.id.tv_name));
        // The total row's detail shows the opening amounts, 100, not the 75 balance.
        assertEquals("100.0", text(detail(), R.id.tv_amount));
        tapRow(list, 1);
        assertEquals("-40.0", text(detail(), R.id.tv_transfer_out));
        assertEquals("60.0", text(detail(), R.id.tv_balance));

        contextMenu(list, 0, 0);
        // The bill filter matches both sides of a transfer.
        assertEquals("com.welrotia.jucaihu.BillList (account_id='01' or to_account_id='01')", startedWith(accounts, "condition"));
        contextMenu(list, 0, 1);
        assertEquals("com.welrotia.jucaihu.AccountEditor 01", startedWith(accounts, "accountId"));
        contextMenu(list, 0, 2);
        // Deleting account 01 is refused because bills use it.
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());

        click(accounts, R.id.btn_new);
        AccountEditor editor = next(accounts, AccountEditor.class);
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.account_editor_name_required), toast());
        // The amount is checked before the name's uniqueness: this name is taken, yet the empty
        // amount is reported first.
        type(editor, R.id.edittext_name, "现金");
        type(editor, R.id.edittext_amount, "");
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.account_editor_amount_required), toast());
        type(editor, R.id.edittext_amount, "8.5");
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.account_editor_name_exists), toast());
        type(editor, R.id.edittext_name, "钱包");
        // A sign and a point alone are not a number and get the same message as an empty amount.
        type(editor, R.id.edittext_amount, "-.");
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.account_editor_amount_required), toast());
        type(editor, R.id.edittext_amount, "8.5");
        // Continue saves, shows a toast and keeps the editor open with the amount reset to 0, so
        // another account can follow.
        click(editor, R.id.btn_continue);
        assertEquals(str(R.string.cmn_editor_continue_after_save), toast());
        assertEquals("0", text(editor.getWindow().getDecorView(), R.id.edittext_amount));
        type(editor, R.id.edittext_name, "存折");
        // Kind position 1 is stored as "card".
        select(editor, R.id.spinner_kind, 1);
        click(editor, R.id.btn_ok);
        assertTrue(editor.isFinishing());
        assertEquals(8.5, accountNamed("钱包").getAmount(), 0);
        assertEquals("card", accountNamed("存折").getKind());

        // an account that only receives a transfer has bills too
        DatabaseTest.exec("UPDATE tbl_bill SET to_account_id=? WHERE kind=?", accountNamed("存折").getId(), "transfer");
        // Started again to show the database change.
        accounts = start(AccountList.class);
        list = accounts.findViewById(R.id.lv_account_list);
        // List rows follow Account.getAll order, so the index found there is the row.
        contextMenu(list, Account.getAll(main).indexOf(accountNamed("存折")), 2);
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());
        int wallet = Account.getAll(main).indexOf(accountNamed("钱包"));
        contextMenu(list, wallet, 2);
        // The account without bills gets a confirmation dialog instead of a refusal.
        dialogOk();
        assertEquals(str(R.string.cmn_list_delete_successful), toast());
        assertNull(accountNamed("钱包"));

        editor = start(AccountEditor.class, new Intent(main, AccountEditor.class).putExtra("accountId", "02"));
        // Editing an existing account hides Continue.
        assertEquals(View.GONE, editor.findViewById(R.id.btn_continue).getVisibility());
        type(editor, R.id.edittext_name, "工资卡");
        click(editor, R.id.btn_ok);
        assertEquals("工资卡", Account.getById(main, "02").getName());
    }

    /**
     * Scans all accounts and returns the first with exactly this name, or null if none matches. It
     * uses the application context, so static callers need no activity.
     */
    static Account accountNamed(String name) {
        for (Account account : Account.getAll(org.robolectric.RuntimeEnvironment.getApplication())) {
            if (account.getName().equals(name)) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void categoriesAndSubCategoriesKeepTheirDeleteRules() {
        // Expenses of 30 and 10 make a 40 total, so the 30 bill's sub-category shows 30 / 40 =
        // 75.0%.
        bill("expense", 30, "2026-01-01");
        Bill other = new Bill(main);
        other.setKind("expense");
        other.setAmount(10);
        other.setDate("2026-01-01");
        other.setAccountId("01");
        other.setCategoryId("02");
        other.setSubCategoryId("05");
        other.create();

        CategoryList categories = fromGrid(4, CategoryList.class);
        ListView list = categories.findViewById(R.id.lv_category_list);
        assertEquals(12, list.getAdapter().getCount());
        // Category 0 still has sub-categories, so its deletion is refused.
        contextMenu(list, 0, 2);
        assertEquals(str(R.string.category_list_has_sub_category), toast());

        tapRow(list, 0);
        SubCategoryList subs = next(categories, SubCategoryList.class);
        ListView subList = subs.findViewById(R.id.lv_category_list);
        // Category 0 has four sub-categories; the later counts show it is category 01.
        assertEquals(4, subList.getAdapter().getCount());
        tapRow(subList, 0);
        assertEquals("早餐", text(detail(), R.id.tv_name));
        assertEquals("餐饮", text(detail(), R.id.tv_parent_name));
        // One bill uses this sub-category.
        assertEquals("1.0", text(detail(), R.id.tv_frequency));
        assertEquals("-30.0", text(detail(), R.id.tv_total));
        assertEquals("75.0%", text(detail(), R.id.tv_percent));
        // Row 0 holds the 30 bill and is refused; row 1 has no bills and is deleted after
        // confirming, which leaves 3.
        contextMenu(subList, 0, 2);
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());
        contextMenu(subList, 1, 2);
        dialogOk();
        assertEquals(3, SubCategory.getByCategoryId(main, "01").size());

        click(subs, R.id.btn_new);
        SubCategoryEditor subEditor = next(subs, SubCategoryEditor.class);
        type(subEditor, R.id.edittext_name, "晚餐");
        click(subEditor, R.id.btn_ok);
        // A name already used in this category is refused.
        assertEquals(str(R.string.sub_category_editor_name_exists), toast());
        type(subEditor, R.id.edittext_name, "夜宵");
        click(subEditor, R.id.btn_ok);
        // The new sub-category brings category 01 back to four.
        assertEquals(4, SubCategory.getByCategoryId(main, "01").size());

        click(categories, R.id.btn_new);
        CategoryEditor editor = next(categories, CategoryEditor.class);
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.category_editor_name_required), toast());
        // This name is refused with the default kind and accepted once the kind is set to position
        // 1, which is income. Names therefore only clash within a kind.
        type(editor, R.id.edittext_name, "交通");
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.category_editor_name_exists), toast());
        select(editor, R.id.spinner_kind, 1);
        click(editor, R.id.btn_ok);
        // It becomes the third income category.
        Category income = Category.getByKind(main, "income").get(2);
        assertEquals("交通", income.getName());

        editor = start(CategoryEditor.class, new Intent(main, CategoryEditor.class).putExtra("categoryId", income.getId()));
        // An existing category's kind can't be changed: the spinner is disabled and shows the
        // saved kind.
        assertFalse(editor.findViewById(R.id.spinner_kind).isEnabled());
        assertEquals(1, ((Spinner) editor.findViewById(R.id.spinner_kind)).getSelectedItemPosition());

        categories = start(CategoryList.class);
        list = categories.findViewById(R.id.lv_category_list);
        // The sub-category rule is checked first. Category 02 is refused for its sub-categories
        // until every one is removed, 05 last. It is then refused for the bill that still names
        // it.
        contextMenu(list, Category.getAll(main).indexOf(Category.getById(main, "02")), 2);
        assertEquals(str(R.string.category_list_has_sub_category), toast());
        for (SubCategory sub : SubCategory.getByCategoryId(main, "02")) {
            if (!sub.getId().equals("05")) {
                sub.remove();
            }
        }
        SubCategory.getById(main, "05").remove();
        contextMenu(list, Category.getAll(main).indexOf(Category.getById(main, "02")), 2);
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());
        // The new income category has no bills and is deleted after confirmation.
        contextMenu(list, Category.getAll(main).indexOf(income), 2);
        dialogOk();
        assertNull(Category.getById(main, income.getId()));
    }

    @Test
    public void membersAndBorrowersShowTheirFigures() {
        // If the bill() rows are on member 0: 50 income − 30 expense = 20.
        bill("expense", 30, "2026-01-01");
        bill("income", 50, "2026-01-01");
        MemberList members = fromGrid(5, MemberList.class);
        ListView list = members.findViewById(R.id.lv_member_list);
        // Two members and a total row: Member.getAll() reaches 3 only after one more member is
        // added.
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 0);
        assertEquals("50.0", text(detail(), R.id.tv_income));
        assertEquals("-30.0", text(detail(), R.id.tv_expense));
        assertEquals("20.0", text(detail(), R.id.tv_balance));
        contextMenu(list, 0, 2);
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());
        // Row 1 is member 02.
        contextMenu(list, 1, 1);
        assertEquals("com.welrotia.jucaihu.MemberEditor 02", startedWith(members, "memberId"));
        click(members, R.id.btn_new);
        MemberEditor memberEditor = next(members, MemberEditor.class);
        click(memberEditor, R.id.btn_ok);
        assertEquals(str(R.string.member_editor_name_required), toast());
        type(memberEditor, R.id.edittext_name, "家人");
        click(memberEditor, R.id.btn_ok);
        assertEquals(str(R.string.member_editor_name_exists), toast());
        type(memberEditor, R.id.edittext_name, "孩子");
        click(memberEditor, R.id.btn_ok);
        assertEquals(3, Member.getAll(main).size());
        members = start(MemberList.class);
        // Deleting row 1 after confirming brings the count back to two.
        contextMenu((ListView) members.findViewById(R.id.lv_member_list), 1, 2);
        dialogOk();
        assertEquals(2, Member.getAll(main).size());

        // Borrower 01: lend 100, refund 40, so −60. Borrower 02: borrow 70, repay 20, so 50. The
        // total row holds −60 + 50 = −10.
        borrowBill("lend", 100, "2026-01-01", "01");
        borrowBill("refund", 40, "2026-01-02", "01");
        borrowBill("borrow", 70, "2026-01-03", "02");
        borrowBill("repay", 20, "2026-01-04", "02");
        BorrowerList borrowers = fromGrid(6, BorrowerList.class);
        list = borrowers.findViewById(R.id.lv_borrower_list);
        // Two borrowers and a total row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("-10.0", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("amount"));
        tapRow(list, 0);
        // Lend and repay show as negative; refund and borrow show as positive.
        assertEquals("-100.0", text(detail(), R.id.tv_lend));
        assertEquals("40.0", text(detail(), R.id.tv_refund));
        assertEquals("-60.0", text(detail(), R.id.tv_balance));
        // The total row's detail; only borrower 02 has borrow and repay bills.
        tapRow(list, 2);
        assertEquals("70.0", text(detail(), R.id.tv_borrow));
        assertEquals("-20.0", text(detail(), R.id.tv_repay));
        contextMenu(list, 0, 0);
        // Unlike the account filter, this filter uses a single column.
        assertEquals("com.welrotia.jucaihu.BillList borrower_id='01'", startedWith(borrowers, "condition"));
        contextMenu(list, 0, 2);
        assertEquals(str(R.string.cmn_list_delete_item_has_bills), toast());
        click(borrowers, R.id.btn_new);
        BorrowerEditor borrowerEditor = next(borrowers, BorrowerEditor.class);
        type(borrowerEditor, R.id.edittext_name, "同事");
        click(borrowerEditor, R.id.btn_ok);
        assertEquals(str(R.string.borrower_editor_name_exists), toast());
        type(borrowerEditor, R.id.edittext_name, "邻居");
        // Continue also saves, which makes the third borrower.
        click(borrowerEditor, R.id.btn_continue);
        assertEquals(3, Borrower.getAll(main).size());
    }
}
