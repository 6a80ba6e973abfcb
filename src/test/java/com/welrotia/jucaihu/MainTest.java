package com.welrotia.jucaihu;

import android.content.Intent;
import android.view.KeyEvent;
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
    LocalDate today = LocalDate.now();

    @Before
    public void database() {
        main = firstRun();
    }

    static String sum(double value) {
        return com.welrotia.jucaihu.helper.NumberHelper.formatDecimal(value);
    }

    @Test
    public void summariesAddUpTheExpensesOfEachPeriodAndOpenTheirBills() {
        int[] daysAgo = {0, 1, 6, 40};
        double[] amounts = {10, 5, 7, 40};
        double week = 0, month = 0;
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (int i = 0; i < daysAgo.length; i++) {
            LocalDate day = today.minusDays(daysAgo[i]);
            bill("expense", amounts[i], day.toString());
            week += day.isBefore(monday) ? 0 : amounts[i];
            month += day.getMonth() == today.getMonth() && day.getYear() == today.getYear() ? amounts[i] : 0;
        }
        bill("income", 50, today.toString());
        main = start(Main.class);
        assertEquals("10.0", text(main.getWindow().getDecorView(), R.id.tv_today_expense));
        assertEquals("5.0", text(main.getWindow().getDecorView(), R.id.tv_yesterday_expense));
        assertEquals(sum(week), text(main.getWindow().getDecorView(), R.id.tv_week_expense));
        assertEquals(sum(month), text(main.getWindow().getDecorView(), R.id.tv_month_expense));

        int[] rows = {R.id.ll_today_expense, R.id.ll_yesterday_expense, R.id.ll_week_expense};
        // this week: today's expense and income, and yesterday's and the one six days ago when still in it
        int[] counts = {2, 1, 2 + (today.minusDays(1).isBefore(monday) ? 0 : 1) + (today.minusDays(6).isBefore(monday) ? 0 : 1)};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            BillList list = next(main, BillList.class);
            assertEquals(counts[i], ((ListView) list.findViewById(R.id.lv_bill_list)).getAdapter().getCount());
        }
    }

    @Test
    public void theGridOpensItsScreensAndSlotFiveFollowsTheMemberSetting() {
        Class<?>[] screens = {BillList.class, AccountList.class, AnalyticsList.class, Sync.class,
                CategoryList.class, MemberList.class, BorrowerList.class, SettingList.class};
        GridView grid = main.findViewById(R.id.gv_func_list);
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.getSharedPreferences("setting", 0).edit().putBoolean("enable_bill_member", false).commit();
        main = start(Main.class);
        grid = main.findViewById(R.id.gv_func_list);
        shadowOf(grid).performItemClick(5);
        assertEquals(BackupList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSendsFeedbackMailAndBackTwiceExits() {
        menu(main, 0);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }
}
