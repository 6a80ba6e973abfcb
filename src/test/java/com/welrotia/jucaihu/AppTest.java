package com.welrotia.jucaihu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrotia.jucaihu.helper.HttpHelper;
import com.welrotia.jucaihu.helper.LoginHelper;
import com.welrotia.jucaihu.model.Model;
import com.welrotia.jucaihu.model.Setting;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's activities as Android would. Each test starts as a fresh process: the app's
 * static state (caches, login, settings) is dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void noService() {
        // Nothing listens there: the update check and other calls fail at once unless a test starts the stand-in.
        HttpHelper.HOST = "http://127.0.0.1:9/";
    }

    /** AsyncTasks started and not yet finished, counted by the executor that {@link #countTasks} puts in place. */
    static final AtomicInteger running = new AtomicInteger();

    @Before
    public void countTasks() {
        running.set(0);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    @Before
    public void newProcess() {
        LoginHelper.instance = null;
        Setting.clear();
        Model.clearCaches();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one asked for, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper until every AsyncTask that was started has finished and posted its result. */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        do {
            while (running.get() > 0) {
                assertTrue("background task still running", System.currentTimeMillis() < end);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /** Title of the latest MessageBox. */
    public static String dialogTitle() {
        return text(dialog().getWindow().getDecorView(), R.id.tv_title);
    }

    /** Content of the latest MessageBox: its message text, or the first line of its view. */
    static View dialogContent() {
        return ((android.view.ViewGroup) dialog().findViewById(R.id.ll_content)).getChildAt(0);
    }

    public static String dialogText() {
        return ((TextView) dialogContent()).getText().toString();
    }

    /** Presses OK on the latest MessageBox. */
    static void dialogOk() {
        click(dialog().findViewById(R.id.btn_ok));
    }

    /** Long-presses a list row and picks an entry of the context menu it opens. */
    static void contextMenu(ListView list, int position, int entry) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        list.showContextMenuForChild(row);
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        settle();
    }

    /** Taps a list row. */
    static void tapRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(position);
        settle();
    }

    /** Picks an entry of the options menu. */
    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** Picks an item of the latest list dialog (AlertDialog.Builder.setItems). */
    static void pickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the first-run wizard as a new user and returns the Main it opens. */
    public static Main firstRun() {
        Wizard wizard = start(Wizard.class);
        click(wizard, R.id.btn_ok);
        Wizard2 wizard2 = next(wizard, Wizard2.class);
        click(wizard2, R.id.btn_done);
        return next(wizard2, Main.class);
    }
}
