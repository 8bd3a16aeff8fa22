/*
 * Robolectric tests that drive MainActivity through its real views: the main screen and menu, a
 * full repair run, and the history-log and system-info dialogs. JUnit makes a new instance for
 * each test, so every test gets a freshly set-up activity from the field initializers. Helpers
 * read the saved log from the activity's private preferences, and they read view visibility and
 * progress bar values. Run tests step real time and idle the main looper through waitFor. Dialog
 * tests open a menu item, idle, and then read the latest AlertDialog's text view.
 */
package com.tortera.system.repair;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so views and the action bar
     * exist before any test line runs.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private String log() {
        // Returns null until something has been saved under "My_log"; after a clear it returns ""
        // instead.
        return activity.getPreferences(MODE_PRIVATE).getString("My_log", null);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int progress(int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    /** Idles the main looper, where the run's timer posts its ticks, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 30-second cap makes a condition that never holds fail as "timed out" rather than
        // hang. Each pass sleeps 50 ms so the run's timer can advance in real time, then idles to
        // run whatever it posted.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TextView openDialog(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Idling first lets the dialog opened by the click be shown before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_dialog_tv);
    }

    @Test
    public void startShowsTheMainScreenAndItsMenu() {
        Button repair = activity.findViewById(R.id.button_repair);
        assertEquals(activity.getString(R.string.start), repair.getText().toString());
        assertTrue(repair.isEnabled());
        assertFalse(visible(R.id.imageView_system_ok) || visible(R.id.imageView_boot_ok) || visible(R.id.imageView_file_ok));
        assertNotNull(activity.getSupportActionBar());
        // Idling lets pending work posted while the activity set up run before the toolbar's menu
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.history_log_dialog));
        assertNotNull(menu.findItem(R.id.info_dialog));
        // An item id the activity does not handle must give false.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
    }

    @Test
    public void repairRunFillsTheStagesInTurnThenLogsAndStartsAgainFromEmpty() throws Exception {
        // A Random fixed at 3 for every bound makes each tick's step predictable, so after the
        // restart the system bar's first tick shows exactly 3.
        activity.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 3;
            }
        };
        Button repair = activity.findViewById(R.id.button_repair);
        repair.performClick();
        String start = log();
        // Formatting with an empty argument and trimming leaves only the label part, so the prefix
        // check holds whatever time is filled in.
        assertTrue(start.startsWith("\n" + activity.getString(R.string.StartTime, "").trim()));
        assertEquals(activity.getString(R.string.SAR), ShadowToast.getTextOfLatestToast());
        assertFalse(repair.isEnabled());
        assertEquals(activity.getString(R.string.run), repair.getText().toString());
        assertEquals(activity.getString(R.string.init), ((TextView) activity.findViewById(R.id.textView_status)).getText().toString());

        waitFor(() -> visible(R.id.imageView_system_ok));
        assertEquals(100, progress(R.id.progressBar_system));
        assertEquals(0, progress(R.id.progressBar_boot));
        assertFalse(visible(R.id.imageView_boot_ok));
        waitFor(() -> visible(R.id.imageView_boot_ok));
        assertEquals(100, progress(R.id.progressBar_boot));
        assertEquals(0, progress(R.id.progressBar_fileSystem));
        assertFalse(visible(R.id.imageView_file_ok));
        waitFor(repair::isEnabled);
        assertTrue(visible(R.id.imageView_file_ok));
        assertEquals(100, progress(R.id.progressBar_fileSystem));
        assertEquals(activity.getString(R.string.complate), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.start), repair.getText().toString());
        String done = log();
        // The log grows by appending, so the completion entry must follow the start entry after a
        // newline.
        assertTrue(done.startsWith(start + "\n" + activity.getString(R.string.ComplateTime, "").trim()));

        repair.performClick();
        // A sum of 0 proves all three bars were reset by the click itself, before any tick.
        assertEquals(0, progress(R.id.progressBar_system) + progress(R.id.progressBar_boot) + progress(R.id.progressBar_fileSystem));
        assertFalse(visible(R.id.imageView_system_ok) || visible(R.id.imageView_boot_ok) || visible(R.id.imageView_file_ok));
        assertTrue(log().startsWith(done + "\n"));
        waitFor(() -> progress(R.id.progressBar_system) == 3);
        // Destroying mid-run, then comparing the bar after a further second, checks that no tick
        // changes the view after destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int atDestroy = progress(R.id.progressBar_system);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the run goes on after destroy", atDestroy, progress(R.id.progressBar_system));
    }

    @Test
    public void historyLogShowsTheLogAndClearsIt() {
        // commit() writes synchronously, so the dialog reads this entry.
        activity.getPreferences(MODE_PRIVATE).edit().putString("My_log", "\nentry").commit();
        assertEquals("\nentry", openDialog(R.id.history_log_dialog).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_clear_btn).performClick();
        // Clearing stores an empty string rather than removing the key, which is why this is ""
        // and not null.
        assertEquals("", log());
        assertEquals("All Logs Cleaned.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        assertEquals("", openDialog(R.id.history_log_dialog).getText().toString());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The button with id b closes the dialog without touching the log.
        dialog.findViewById(R.id.b).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void systemInfoShowsTheAppAndTheDevice() {
        String info = openDialog(R.id.info_dialog).getText().toString();
        assertTrue(info.contains(activity.getString(R.string.app_name_dialog)));
        assertTrue(info.contains(activity.getString(R.string.cg)));
        // Robolectric supplies Build.MODEL and SDK_INT, so the expected lines are built from the
        // same values.
        assertTrue(info.contains("MODEL : " + Build.MODEL));
        assertTrue(info.contains("SDK VERSION : " + Build.VERSION.SDK_INT));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.info_dialog_back_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
