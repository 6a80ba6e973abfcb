/*
 * Checks the launch path. The manifest's LAUNCHER activity is Splash, which sends a device with no
 * database to Wizard and one with a database to Main. After the wizard's new-user path has built
 * the database, the test checks its default accounts, categories, sub-categories, borrowers and
 * members. A second launch after newProcess() then goes straight to Main.
 */
package com.welrotia.jucaihu;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.welrotia.jucaihu.helper.UpgradeHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;
import com.welrotia.jucaihu.model.SubCategory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /** The launcher's intent for the LAUNCHER activity that the manifest names. */
    static Intent launcher() {
        // The activity is resolved through the package manager, so the assertion ties the test to
        // the manifest entry, and setClassName then aims the intent at it explicitly.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.welrotia.jucaihu");
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(Splash.class.getName(), found.activityInfo.name);
        return main.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    @Test
    public void firstRunGoesThroughTheWizardAndLaterStartsOpenMain() {
        Splash splash = start(Splash.class, launcher());
        // Splash finishes itself right after starting the next screen.
        assertTrue(splash.isFinishing());
        Wizard wizard = next(splash, Wizard.class);
        click(wizard, R.id.btn_ok);
        Wizard2 wizard2 = next(wizard, Wizard2.class);
        // New user is the wizard's default, so only the new-user part of Wizard2 is visible.
        assertEquals(View.VISIBLE, wizard2.findViewById(R.id.ll_new_user).getVisibility());
        assertEquals(View.GONE, wizard2.findViewById(R.id.ll_web_user).getVisibility());
        click(wizard2, R.id.btn_done);
        Main main = next(wizard2, Main.class);

        assertTrue(new UpgradeHelper(main).checkDataBase());
        // These are the counts of the default data that the new-user path writes.
        assertEquals(2, Account.getAll(main).size());
        assertEquals("cash", Account.getById(main, "01").getKind());
        assertEquals(12, Category.getAll(main).size());
        assertEquals(2, Category.getByKind(main, "income").size());
        assertEquals(4, SubCategory.getByCategoryId(main, "01").size());
        assertEquals(2, Borrower.getAll(main).size());
        assertEquals(2, Member.getAll(main).size());
        // With no bills yet, Main's month expense reads 0.0.
        assertEquals("0.0", text(main.getWindow().getDecorView(), R.id.tv_month_expense));

        // The database stays on disk through newProcess, so Splash now chooses Main.
        newProcess();
        next(start(Splash.class, launcher()), Main.class);
    }

    @Test
    public void withoutADatabaseMainIsNotReachedFromTheLauncher() {
        Splash splash = start(Splash.class, launcher());
        // checkDataBase is false until the wizard has run.
        assertFalse(new UpgradeHelper(splash).checkDataBase());
        next(splash, Wizard.class);
    }
}
