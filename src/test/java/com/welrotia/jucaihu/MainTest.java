/*
 * Checks the main screen: the expense totals for today, yesterday, this week and this month
 * against sums the test computes itself, the bill lists those rows open, where each slot of the
 * function grid leads, and the options menu and back key. Each test starts from the Main that
 * firstRun() returns.
 */
package com.welrotia.jucaihu;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import static com.welrotia.jucaihu.DatabaseTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    Main main;
    /**
     * Read once per test instance, so every date below is computed from the same day.
     */
    LocalDate today = LocalDate.now();

    @Before
    public void database() {
        main = firstRun();
    }

    /**
     * Expected values go through the app's own formatter so they match the text on screen.
     */
    static String sum(double value) {
        return com.welrotia.jucaihu.helper.NumberHelper.formatDecimal(value);
    }

    @Test
    public void summariesAddUpTheExpensesOfEachPeriodAndOpenTheirBills() {
        // weeks run from Monday to Sunday, also when today is a Sunday
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate sunday = monday.plusDays(6);
        // Today, yesterday, both ends of the week, the day on each side of it, and a day 40 days
        // back. Months have at most 31 days, so that last day always falls in an earlier month.
        // The days beside the week may still share today's month.
        LocalDate[] days = {today, today.minusDays(1), monday, sunday, monday.minusDays(1), sunday.plusDays(1), today.minusDays(40)};
        double[] amounts = {10, 5, 2, 3, 70, 90, 40};
        double[] sums = new double[4];
        // These start at 1, 0 and 1 for the income bill added after the loop. It is dated today,
        // so it shows in today's and this week's bill lists but not in yesterday's, and it adds
        // nothing to the expense sums.
        int[] counts = {1, 0, 1};
        for (int i = 0; i < days.length; i++) {
            bill("expense", amounts[i], days[i].toString());
            // Both ends are inclusive, so Monday and Sunday count.
            boolean inWeek = !days[i].isBefore(monday) && !days[i].isAfter(sunday);
            sums[0] += days[i].equals(today) ? amounts[i] : 0;
            sums[1] += days[i].equals(today.minusDays(1)) ? amounts[i] : 0;
            sums[2] += inWeek ? amounts[i] : 0;
            // A bill in the same calendar month as today adds to the month sum, whether or not it
            // falls in this week.
            sums[3] += days[i].withDayOfMonth(1).equals(today.withDayOfMonth(1)) ? amounts[i] : 0;
            counts[0] += days[i].equals(today) ? 1 : 0;
            counts[1] += days[i].equals(today.minusDays(1)) ? 1 : 0;
            counts[2] += inWeek ? 1 : 0;
        }
        bill("income", 50, today.toString());
        // Started again after the bills are written, so the new figures are read.
        main = start(Main.class);
        View screen = main.getWindow().getDecorView();
        assertEquals(sum(sums[0]), text(screen, R.id.tv_today_expense));
        assertEquals(sum(sums[1]), text(screen, R.id.tv_yesterday_expense));
        assertEquals(sum(sums[2]), text(screen, R.id.tv_week_expense));
        assertEquals(sum(sums[3]), text(screen, R.id.tv_month_expense));

        // Only three rows are opened here; the month total is checked but not its list.
        int[] rows = {R.id.ll_today_expense, R.id.ll_yesterday_expense, R.id.ll_week_expense};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            BillList list = next(main, BillList.class);
            assertEquals(counts[i], ((ListView) list.findViewById(R.id.lv_bill_list)).getAdapter().getCount());
        }
    }

    @Test
    public void theGridOpensItsScreensAndSlotFiveFollowsTheMemberSetting() {
        // Grid slot i opens screens[i]; slot 5 leads to the member list while the member setting
        // is on.
        Class<?>[] screens = {BillList.class, AccountList.class, AnalyticsList.class, Sync.class,
                CategoryList.class, MemberList.class, BorrowerList.class, SettingList.class};
        GridView grid = main.findViewById(R.id.gv_func_list);
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // commit() writes the flag before Main is started again, so the new screen reads it.
        main.getSharedPreferences("setting", 0).edit().putBoolean("enable_bill_member", false).commit();
        main = start(Main.class);
        grid = main.findViewById(R.id.gv_func_list);
        shadowOf(grid).performItemClick(5);
        assertEquals(BackupList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSendsFeedbackMailAndBackTwiceExits() {
        // Menu item 0 sends a mail intent instead of opening the Feedback screen.
        menu(main, 0);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        // The first back press only shows the prompt toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so setting and later restoring the manager still
        // works. checkExit turns System.exit into an exception that carries the status; without
        // it, the second back press would end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press returns without calling exit.
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // finish() was called before the exit.
        assertTrue(main.isFinishing());
    }
}
