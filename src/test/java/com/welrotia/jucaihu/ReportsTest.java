/*
 * Checks the report screens reached from slot 2 of Main's grid. The setup writes six bills around
 * today, a lend among them. report() expands one group of the expandable list, clicks one child
 * and reads the rows of the Analytics screen it opens as maps of name, amount and percent. Judging
 * by the rows checked, group 0 splits expenses by category, 2 by account, 3 by borrower, and 4, 5
 * and 6 by day, month and year.
 */
package com.welrotia.jucaihu;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrotia.jucaihu.model.Bill;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Map;

import static com.welrotia.jucaihu.BillListTest.borrowBill;
import static com.welrotia.jucaihu.DatabaseTest.bill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTest {

    AnalyticsList reports;
    LocalDate today = LocalDate.now();

    @Before
    public void data() {
        Main main = firstRun();
        // This month has expenses of 30 today and 10 on the 1st on account 02, category 02, so the
        // split is 30 / 40 = 75% and 10 / 40 = 25%. Income is 100 today.
        bill("expense", 30, today.toString());
        Bill transport = new Bill(main);
        transport.setKind("expense");
        transport.setAmount(10);
        transport.setDate(today.withDayOfMonth(1).toString());
        transport.setAccountId("02");
        transport.setCategoryId("02");
        transport.create();
        Bill salary = new Bill(main);
        salary.setKind("income");
        salary.setAmount(100);
        salary.setDate(today.toString());
        salary.setAccountId("01");
        salary.setCategoryId("11");
        salary.create();
        // One bill last month and one bill in a year well back, so each of those periods has a
        // single bill.
        bill("expense", 5, today.minusMonths(1).withDayOfMonth(1).toString());
        bill("expense", 7, "2010-06-01");
        borrowBill("lend", 20, today.toString(), "01");
        shadowOf((android.widget.GridView) main.findViewById(R.id.gv_func_list)).performItemClick(2);
        reports = next(main, AnalyticsList.class);
    }

    /** Opens the report of one child and returns its rows by name. */
    Map<String, Object>[] report(int group, int child) {
        ExpandableListView list = reports.findViewById(R.id.elv_analytics_list);
        list.expandGroup(group);
        settle();
        // performItemClick needs the child's flat row index, so the packed group and child
        // position is converted once the group is expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The child view is built fresh from the adapter and passed as the clicked view.
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
        Analytics analytics = next(reports, Analytics.class);
        ListAdapter adapter = ((ListView) analytics.findViewById(R.id.lv_analytics)).getAdapter();
        // Generic arrays can't be created, so a raw array is filled and cast.
        Map<String, Object>[] rows = new Map[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (Map<String, Object>) adapter.getItem(i);
        }
        return rows;
    }

    /**
     * Amounts and percents are compared as the strings shown on screen.
     */
    static void row(Map<String, Object> row, String name, String amount, String percent) {
        assertEquals(name, row.get("name"));
        assertEquals(amount, row.get("amount"));
        assertEquals(percent, row.get("percent"));
    }

    @Test
    public void categoryReportsShareOutTheMonthsAmounts() {
        Map<String, Object>[] rows = report(0, 0);
        assertEquals(10, rows.length);
        row(rows[0], "餐饮", "-30.0", "75.0%");
        row(rows[1], "交通", "-10.0", "25.0%");
        // A category with no bills still gets a row, showing "0" rather than "0.0".
        row(rows[2], "购物", "0", "0.0%");
        rows = report(0, 1);
        row(rows[0], "餐饮", "-5.0", "100.0%");
        rows = report(1, 2);
        row(rows[0], "职业收入", "100.0", "100.0%");
        row(rows[1], "其他收入", "0", "0.0%");
    }

    @Test
    public void accountAndBorrowerReportsLeaveTransfersOut() {
        Map<String, Object>[] rows = report(2, 0);
        // shares of the net sum: 70 of 40, and 30 of 40
        row(rows[0], "现金", "70.0", "175.0%");
        row(rows[1], "银行卡", "-30.0", "75.0%");
        rows = report(3, 0);
        row(rows[0], "朋友", "-20.0", "100.0%");
    }

    @Test
    public void dayMonthAndYearReportsHaveOneRowEach() {
        Map<String, Object>[] rows = report(4, 0);
        assertEquals(today.lengthOfMonth(), rows.length);
        String month = today.toString().substring(0, 7).replace("-", "");
        Map<String, Object> first = rows[0];
        assertEquals(month + "01", first.get("name"));
        // When today is the 1st, day 1 also takes today's bills: 100 − 30 − 10 − 20 = 40.
        // Otherwise it holds only the −10.
        assertEquals(today.getDayOfMonth() == 1 ? "40.0" : "-10.0", first.get("amount"));
        rows = report(5, 0);
        assertEquals(12, rows.length);
        assertEquals(today.getYear() + "01", rows[0].get("name"));
        rows = report(6, 0);
        // One row per year from 2005 to this year, both included, so 2010 is row 5.
        assertEquals(today.getYear() - 2005 + 1, rows.length);
        // 7 of the net sum of all years, 28
        row(rows[5], "2010", "-7.0", "25.0%");
    }

    @Test
    public void everyChildOpensAReportWithItsRows() {
        int days = today.lengthOfMonth(), lastMonthDays = today.minusMonths(1).lengthOfMonth();
        // Expected row counts for each group and child; today.getYear() − 2004 gives the same year
        // count as above.
        int[][] counts = {{10, 10, 10}, {2, 2, 2}, {2, 2, 2}, {2, 2, 2}, {days, lastMonthDays}, {12, 12},
                {today.getYear() - 2004}};
        for (int group = 0; group < counts.length; group++) {
            for (int child = 0; child < counts[group].length; child++) {
                assertEquals(group + "/" + child, counts[group][child], report(group, child).length);
            }
        }
    }

    @Test
    public void groupIndicatorsFollowExpansion() {
        ExpandableListView list = reports.findViewById(R.id.elv_analytics_list);
        // Group 0 opens expanded and group 2 collapsed; the expand drawable marks the open group.
        assertEquals(R.drawable.cmn_elv_expand_group_indicator, indicator(list, 0));
        assertEquals(R.drawable.cmn_elv_collapse_group_indicator, indicator(list, 2));
        list.collapseGroup(0);
        assertEquals(R.drawable.cmn_elv_collapse_group_indicator, indicator(list, 0));
    }

    static int indicator(ExpandableListView list, int group) {
        // Builds a fresh group view for the group's current expanded state.
        View view = list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
        // The resource id that the indicator's drawable was loaded from.
        return shadowOf(((ImageView) view.findViewById(R.id.iv_indicator)).getDrawable()).getCreatedFromResId();
    }
}
