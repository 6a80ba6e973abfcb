/*
 * Robolectric tests of BillList after the first-run wizard, opened from the first cell of Main's
 * function grid. Bills are written straight to the database in two ways. DatabaseTest.bill uses
 * account 01 and a category, while borrowBill uses account 02 and a borrower, so filters split
 * them predictably. The tests cover paging, per-day headers, the detail dialog, the context menu,
 * the options-menu filters and the advanced BillFilter, whose result apply hands back.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.model.Bill;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import static com.welrotia.jucaihu.DatabaseTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillListTest extends AppTest {

    Main main;
    BillList list;

    @Before
    public void database() {
        main = firstRun();
    }

    BillList open() {
        shadowOf((android.widget.GridView) main.findViewById(R.id.gv_func_list)).performItemClick(0);
        list = next(main, BillList.class);
        return list;
    }

    ListView rows() {
        return list.findViewById(R.id.lv_bill_list);
    }

    int shown() {
        return rows().getAdapter().getCount();
    }

    /**
     * Creates a debt bill on account 02 with a borrower and no category, member or subcategory.
     */
    static Bill borrowBill(String kind, double amount, String date, String borrower) {
        Bill bill = new Bill(org.robolectric.RuntimeEnvironment.getApplication());
        bill.setKind(kind);
        bill.setAmount(amount);
        bill.setDate(date);
        bill.setAccountId("02");
        bill.setBorrowerId(borrower);
        bill.create();
        return bill;
    }

    @Test
    public void billsArePagedAndGroupedByDayWithTheirSums() {
        for (int i = 0; i < 45; i++) {
            // The month cycles through 1 to 9, and the day is 10 to 12 from i % 3, which i % 9
            // already fixes. That gives 9 dates of 5 bills each, and month 9 gets day 12, the date
            // of the income below.
            bill("expense", 1, "2026-0" + (1 + i % 9) + "-1" + (i % 3));
        }
        SyncTest.tick(); // created a second later, so it comes first in its day
        bill("income", 4, "2026-09-12");
        open();
        // The first page holds 40 rows. Selecting row 39, the last one loaded, pulls in the
        // remaining 6.
        assertEquals(40, shown());
        rows().setSelection(39);
        settle();
        assertEquals(46, shown());

        View first = rows().getAdapter().getView(0, null, rows());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_header).getVisibility());
        // Day 2026-09-12 sums the income of 4 and five expenses of -1 each. Only the first row of
        // a day shows the header.
        assertEquals("收入：4.0, 支出：-5.0", text(first, R.id.tv_summary));
        View second = rows().getAdapter().getView(1, null, rows());
        assertEquals(View.GONE, second.findViewById(R.id.ll_header).getVisibility());
        assertEquals("早餐 - 餐饮", text(second, R.id.tv_subject));
        assertEquals("[支出]", text(second, R.id.tv_titile));
    }

    @Test
    public void tapShowsTheDetailAndLongPressEditsOrDeletes() {
        bill("expense", 3, "2026-05-06");
        borrowBill("lend", 20, "2026-05-05", "01");
        open();
        // Rows run newest first, so the 05-05 lend is row 1 and the 05-06 expense is row 0.
        tapRow(rows(), 1);
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("借出", text(detail, R.id.tv_kind));
        assertEquals("20.0", text(detail, R.id.tv_amount));
        assertEquals("朋友", text(detail, R.id.tv_borrower));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tr_borrower).getVisibility());
        // A debt bill shows its borrower and hides the category and title rows.
        assertEquals(View.GONE, detail.findViewById(R.id.tr_category).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tr_title).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // Context entry 0 edits: the BillEditor intent carries the bill's id as billId. Entry 1
        // deletes and leaves only the lend in the list.
        contextMenu(rows(), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(BillEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals(Bill.getByCondition(main, "kind='expense'").get(0).getId(), edit.getStringExtra("billId"));

        contextMenu(rows(), 0, 1);
        assertEquals(str(R.string.cmn_list_delete_successful), toast());
        assertEquals(1, shown());
        assertEquals(0, Bill.getCountByCondition(main, "kind='expense'"));
    }

    @Test
    public void menuFiltersKeepOnlyTheirBills() {
        LocalDate today = LocalDate.now();
        // The previous-or-same Monday minus 3 days is the Friday before this week. For example, on
        // Wednesday 2026-03-11 that is 2026-03-06.
        LocalDate lastWeek = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusDays(3);
        bill("expense", 1, today.toString());
        bill("expense", 2, lastWeek.toString());
        bill("income", 3, today.minusMonths(1).withDayOfMonth(1).toString());
        // This is the only bill on account 02 and the only one dated 2020.
        borrowBill("borrow", 4, "2020-01-01", "02");
        open();
        assertEquals(4, shown());

        menu(list, 2);
        // Menu entry 2, item 1, leaves one bill. Entry 1, item 0, then shows all four again.
        pickItem(1);
        assertEquals(1, shown());
        menu(list, 1);
        pickItem(0);
        assertEquals(4, shown());
        menu(list, 1);
        pickItem(2);
        assertEquals(lastWeek.toString(), ((Bill) rows().getAdapter().getItem(0)).getDate());
        menu(list, 1);
        pickItem(3);
        // Bill months are stored as yyyyMM, so a date such as 2026-02-11 becomes "2026-02" and
        // then "202602".
        String lastMonth = today.minusMonths(1).toString().substring(0, 7).replace("-", "");
        boolean income = false;
        for (int i = 0; i < shown(); i++) {
            Bill bill = (Bill) rows().getAdapter().getItem(i);
            assertEquals(lastMonth, bill.getMonth());
            income |= bill.getKind().equals("income");
        }
        assertTrue(income);
        menu(list, 3);
        pickItem(1);
        assertEquals(1, shown());
        menu(list, 4);
        pickItem(0);
        assertEquals(3, shown());
        menu(list, 5);
        pickItem(0);
        // After entry 5, item 0, the 2020 borrow, the oldest bill, comes first.
        assertEquals(Bill.getByCondition(main, "kind='borrow'").get(0).getId(), ((Bill) rows().getAdapter().getItem(0)).getId());
        menu(list, 6);
        pickItem(0);
        assertEquals(3, shown());

        menu(list, 1);
        pickItem(1);
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so this range runs from 2019-12-31 to 2020-01-02.
        // It covers only the borrow dated 2020-01-01.
        from.updateDate(2019, 11, 31);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        to.updateDate(2020, 0, 2);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, shown());
        assertEquals("borrow", ((Bill) rows().getAdapter().getItem(0)).getKind());
    }

    @Test
    public void theAdvancedFilterConditionIsAppliedOnReturn() {
        bill("expense", 12, "2026-02-10");
        bill("expense", 30, "2026-02-11");
        Bill lunch = Bill.getByCondition(main, "date='2026-02-11'").get(0);
        lunch.setDescription("O'Neil 午饭");
        lunch.update();
        bill("expense", 30, "2026-03-01");
        bill("income", 30, "2026-02-12");
        open();
        menu(list, 7);
        // Menu entry 7 starts BillFilter for a result, and the same request intent is reused for
        // each later round.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        BillFilter filter = start(BillFilter.class, request);
        select(filter, R.id.sp_kind, 1);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tr_category).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.tr_borrower).getVisibility());
        // Months are 0-based, so these pick 2026-02-01 to 2026-02-28.
        pickDate(filter, R.id.btn_from_date, 2026, 1, 1);
        pickDate(filter, R.id.btn_to_date, 2026, 1, 28);
        assertEquals("2026-02-01", text(filter.getWindow().getDecorView(), R.id.btn_from_date));
        type(filter, R.id.et_from_amount, "20");
        // The upper bound is typed in exponent form, and the lunch at 30 must still pass it.
        type(filter, R.id.et_to_amount, "1e2");
        select(filter, R.id.sp_account, 1);
        apply(filter, request);
        // Only the lunch matches: 12 is under 20, the 03-01 bill falls outside February, and the
        // income is another kind.
        assertEquals(1, shown());
        assertEquals(lunch.getDescription(), ((Bill) rows().getAdapter().getItem(0)).getDescription());

        filter = start(BillFilter.class, request);
        // The apostrophe in the keyword must not break the query.
        type(filter, R.id.et_keyword, "O'Neil");
        select(filter, R.id.sp_category, 1);
        select(filter, R.id.sp_member, 1);
        apply(filter, request);
        assertEquals(1, shown());

        // a category picked for expenses is dropped with its row when the kind becomes transfer
        bill("transfer", 5, "2026-02-13");
        filter = start(BillFilter.class, request);
        select(filter, R.id.sp_kind, 1);
        select(filter, R.id.sp_category, 2);
        select(filter, R.id.sp_kind, 3);
        apply(filter, request);
        // If the expense category were kept, no transfer would match and the list would be empty.
        assertEquals(1, shown());
        assertEquals("transfer", ((Bill) rows().getAdapter().getItem(0)).getKind());
    }

    /** Presses OK on the filter and hands its result back to the list. */
    void apply(BillFilter filter, Intent request) {
        // Checks that the filter finished with RESULT_OK, feeds its result intent into the list as
        // an activity result, then waits for the reload.
        click(filter, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        settle();
    }

    /**
     * month is 0-based, as in DatePickerDialog. The dialog used is the latest one, opened by the
     * button.
     */
    static void pickDate(Activity activity, int button, int year, int month, int day) {
        click(activity, button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
