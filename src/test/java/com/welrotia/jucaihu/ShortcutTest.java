/*
 * Checks the launcher shortcut flow. ShortcutList, opened with ACTION_CREATE_SHORTCUT, broadcasts
 * an INSTALL_SHORTCUT intent for the tapped row. shortcut() returns the intent carried inside that
 * broadcast, and the test starts it to check that BillList and AnalyticsList return to Main on
 * back and that the income shortcut opens BillEditor with income selected.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShortcutTest extends AppTest {

    /** Picks a row of ShortcutList, as the launcher's create-shortcut request opens it. */
    static Intent shortcut(int row) {
        // The list is opened with ACTION_CREATE_SHORTCUT, as a launcher does, and tapping a row
        // sends the broadcast and finishes the list.
        ShortcutList list = start(ShortcutList.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setClass(RuntimeEnvironment.getApplication(), ShortcutList.class));
        tapRow((ListView) list.findViewById(R.id.lv_shortcut_list), row);
        assertTrue(list.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one from this tap; shortcuts made earlier in the same test
        // come before it.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.welrotia.jucaihu", icon.packageName);
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The packed target must resolve to an activity declared in the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(target, 0));
        return target;
    }

    static void backGoesToMain(Activity activity) {
        // Back goes straight to onKeyDown, and the list screens answer it by starting Main and
        // finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutsOpenTheirScreensAndListsGoBackToMain() {
        firstRun();
        Intent bills = shortcut(3);
        backGoesToMain(start(BillList.class, bills));
        Intent reports = shortcut(4);
        backGoesToMain(start(AnalyticsList.class, reports));

        // Row 2 is the income shortcut, and row 0 opens Main.
        Intent income = shortcut(2);
        assertEquals(BillEditor.class.getName(), income.getComponent().getClassName());
        BillEditor editor = start(BillEditor.class, income);
        assertTrue(((RadioButton) editor.findViewById(R.id.rb_income)).isChecked());
        assertEquals(Main.class.getName(), shortcut(0).getComponent().getClassName());
    }
}
