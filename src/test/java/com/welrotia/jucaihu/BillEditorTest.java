/*
 * Robolectric tests of BillEditor, each starting from the Main that the first-run wizard opens, so
 * the default accounts, categories, borrowers and members exist. A test opens the editor through
 * Main's new-bill button or through an Intent carrying a kind or billId extra. It drives the
 * keypad, spinners, radio buttons and menu as a user would, then reads the saved rows back with
 * Bill.getByCondition, checking each amount with its sign.
 */
package com.welrotia.jucaihu;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.welrotia.jucaihu.control.CategoryTextEdit;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillEditorTest extends AppTest {

    Main main;

    @Before
    public void database() {
        main = firstRun();
    }

    /**
     * Clicks Main's new-bill button and starts the exact intent Main sent, so the editor opens
     * with Main's defaults.
     */
    BillEditor editor() {
        click(main, R.id.btn_new_bill);
        return next(main, BillEditor.class);
    }

    /**
     * Fails unless exactly one bill matches the SQL condition, so a test may create only one bill
     * per condition it queries.
     */
    static Bill only(String condition) {
        List<Bill> bills = Bill.getByCondition(RuntimeEnvironment.getApplication(), condition);
        assertEquals(1, bills.size());
        return bills.get(0);
    }

    @Test
    public void expenseTypedOnTheCalculatorWithAPickedCategoryIsSavedNegative() {
        BillEditor editor = editor();
        View pad = editor.findViewById(R.id.slidingDrawer1);
        // The keys 1, 2, +, 3 and = compute 12 + 3 = 15.
        for (int key : new int[] {R.id.b1, R.id.b2, R.id.b_add, R.id.b3, R.id.b_equal}) {
            click(pad.findViewById(key));
        }
        assertEquals("15", text(editor.getWindow().getDecorView(), R.id.et_amount));

        CategoryTextEdit category = editor.findViewById(R.id.cte_category);
        click(category);
        ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.elvForDialog);
        list.expandGroup(1);
        // With group 0 collapsed and group 1 expanded, the flat positions are: group 0 at 0, group
        // 1 at 1, and group 1's children at 2, 3 and 4. So child 2 sits at flat position 4.
        list.performItemClick(list.getExpandableListAdapter().getChildView(1, 2, false, null, list), 4, 0);
        settle();
        assertEquals("交通 - 打车", category.getText().toString());

        click(editor, R.id.btn_ok);
        assertTrue(editor.isFinishing());
        Bill bill = only("kind='expense'");
        // An expense is stored negative, takes the category id of group 1, and uses the first
        // default account.
        assertEquals(-15.0, bill.getAmount(), 0);
        assertEquals("02", bill.getCategoryId());
        assertEquals(DateHelper.getDate(), bill.getDate());
        assertEquals("打车", bill.getSubCategory().getName());
        assertEquals("01", bill.getAccountId());
    }

    @Test
    public void theCalculatorPassesOverAClearedOperandAndKeepsItsPointInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, but the display must still show a point.
        // The finally block restores the previous locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            BillEditor editor = editor();
            View pad = editor.findViewById(R.id.slidingDrawer1);
            // Traced: after 1 + 2, C clears the 2, = gives 1, then + 3 = gives 4. Next, a leading
            // point then 5 + 1 = gives 1.5. Finally, + 1 = continues from that result to give 2.5.
            int[][] steps = {{R.id.b1, R.id.b_add, R.id.b2, R.id.b_c, R.id.b_equal, R.id.b_add, R.id.b3, R.id.b_equal},
                    {R.id.b_dot, R.id.b5, R.id.b_add, R.id.b1, R.id.b_equal}, {R.id.b_add, R.id.b1, R.id.b_equal}};
            String[] shown = {"4", "1.5", "2.5"};
            for (int i = 0; i < steps.length; i++) {
                for (int key : steps[i]) {
                    click(pad.findViewById(key));
                }
                assertEquals(shown[i], text(editor.getWindow().getDecorView(), R.id.et_amount));
            }
            click(editor, R.id.btn_ok);
            assertEquals(-2.5, only("kind='expense'").getAmount(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theChosenAccountAndBorrowerStayChosenWhenTheirListsChange() {
        ActivityController<BillEditor> controller = Robolectric.buildActivity(BillEditor.class,
                new Intent(main, BillEditor.class).putExtra("kind", "lend")).setup();
        BillEditor editor = controller.get();
        select(editor, R.id.sp_account, 1);
        select(editor, R.id.sp_borrower, 1);
        String account = Account.getAll(main).get(1).getId(), borrower = Borrower.getAll(main).get(1).getId();
        // Menu entry 0 leaves the editor for the account list, as a user would before editing
        // accounts.
        menu(editor, 0);
        controller.pause().stop();
        // Removing the first account and borrower shifts the chosen ones from position 1 to 0. The
        // saved ids must still be the recorded ones, not whatever now sits at position 1.
        Account.getAll(main).get(0).remove();
        Borrower.getAll(main).get(0).remove();
        controller.restart().resume();
        settle();
        type(editor, R.id.et_amount, "6");
        click(editor, R.id.btn_ok);
        Bill bill = only("kind='lend'");
        assertEquals(account, bill.getAccountId());
        assertEquals(borrower, bill.getBorrowerId());
    }

    @Test
    public void eachKindKeepsItsSignAndItsOwnRows() {
        String[] kinds = {"income", "transfer", "lend", "borrow", "refund", "repay"};
        // Only income, borrow and refund stay positive. Kinds from index 2 on are debt kinds,
        // which show the kind and borrower rows.
        double[] signs = {1, -1, -1, 1, 1, -1};
        for (int i = 0; i < kinds.length; i++) {
            Intent intent = new Intent(main, BillEditor.class).putExtra("kind", kinds[i]);
            BillEditor editor = start(BillEditor.class, intent);
            assertEquals(i > 1 ? View.VISIBLE : View.GONE, editor.findViewById(R.id.tr_kind).getVisibility());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, editor.findViewById(R.id.tr_to_account).getVisibility());
            assertEquals(i > 1 ? View.VISIBLE : View.GONE, editor.findViewById(R.id.tr_borrower).getVisibility());
            type(editor, R.id.et_amount, "10");
            if (i == 1) {
                // A transfer needs a different target account, so the second one, id 02, is
                // chosen.
                select(editor, R.id.sp_to_account, 1);
            }
            click(editor, R.id.btn_ok);
            Bill bill = only("kind='" + kinds[i] + "'");
            assertEquals(kinds[i], 10 * signs[i], bill.getAmount(), 0);
            assertEquals(kinds[i], i == 1 ? "02" : "", bill.getToAccountId());
            assertEquals(kinds[i], i > 1, bill.getBorrowerId().length() > 0);
            assertEquals(kinds[i], i == 0, bill.getCategoryId().length() > 0);
        }
    }

    @Test
    public void missingFieldsAreRefused() {
        // With no income subcategory left, the income form has no category to pick and must be
        // refused.
        for (SubCategory sub : SubCategory.getByKind(main, "income")) {
            sub.remove();
        }
        BillEditor editor = start(BillEditor.class, new Intent(main, BillEditor.class).putExtra("kind", "income"));
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.bill_editor_category_required), toast());

        click(editor, R.id.rb_transfer);
        click(editor, R.id.btn_ok);
        // The transfer is refused because its source and target accounts are the same.
        assertEquals(str(R.string.bill_editor_account_to_account_diffent), toast());

        // The removals run over an array taken before the loop, not over the list that getAll
        // returned.
        for (Borrower borrower : Borrower.getAll(main).toArray(new Borrower[0])) {
            borrower.remove();
        }
        editor = start(BillEditor.class, new Intent(main, BillEditor.class).putExtra("kind", "lend"));
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.bill_editor_borrower_required), toast());

        for (Account account : Account.getAll(main).toArray(new Account[0])) {
            account.remove();
        }
        editor = start(BillEditor.class, new Intent(main, BillEditor.class));
        click(editor, R.id.btn_ok);
        assertEquals(str(R.string.bill_editor_account_required), toast());
        assertEquals(0, Bill.getCountByCondition(main, ""));
    }

    @Test
    public void saveAndContinueClearsTheFormAndEditModeUpdatesTheBill() {
        BillEditor editor = editor();
        type(editor, R.id.et_amount, "7");
        type(editor, R.id.et_description, "午饭");
        // Save-and-continue stores the bill, keeps the editor open and empties the form for the
        // next bill.
        click(editor, R.id.btn_continue);
        assertEquals(str(R.string.cmn_editor_continue_after_save), toast());
        assertEquals("", text(editor.getWindow().getDecorView(), R.id.et_description));
        Bill bill = only("description='午饭'");

        Intent intent = new Intent(main, BillEditor.class).putExtra("billId", bill.getId());
        // The billId extra opens the bill for editing: continue is hidden, the kind is restored,
        // and the amount shows as 7.0 without its stored minus sign.
        editor = start(BillEditor.class, intent);
        assertEquals(View.GONE, editor.findViewById(R.id.btn_continue).getVisibility());
        assertTrue(((RadioButton) editor.findViewById(R.id.rb_expense)).isChecked());
        assertEquals("7.0", text(editor.getWindow().getDecorView(), R.id.et_amount));
        type(editor, R.id.et_amount, "8");
        click(editor, R.id.btn_ok);
        // Saving updates the same row rather than adding one, since only still finds a single
        // match, now at -8.
        assertEquals(-8.0, only("description='午饭'").getAmount(), 0);
    }

    @Test
    public void menuOpensTheFourLists() {
        BillEditor editor = editor();
        Class<?>[] lists = {AccountList.class, CategoryList.class, BorrowerList.class, MemberList.class};
        for (int i = 0; i < lists.length; i++) {
            // Menu entries 0 to 3 open the account, category, borrower and member lists, in that
            // order.
            menu(editor, i);
            assertEquals(lists[i].getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
