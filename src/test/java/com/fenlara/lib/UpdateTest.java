/*
 * Tests the updates tab and the badge on its button against a local ContentServer that serves
 * summary.json from a temporary folder. setUp sends Robolectric's paused AsyncTasks to the real
 * thread pool while counting them, starts the splash screen and builds MainActivity from the
 * intent it launches. It lets the first-resume check finish, then points the tab's summaryUrl
 * option at the server. Tests write the summary with serve or serveBuild, trigger a check by click
 * or by pause and resume, and call settle before asserting on the badge, the screen and
 * ConfigManager's updatesAvailable flag.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlara.lib.app.UpdateActivity;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.widget.TabBar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import contentserver.ContentServer;

/**
 * The updates tab and the check of MainActivity.onResume, against a summary.json served from a
 * folder of the test's own.
 */
public class UpdateTest extends AppTest {
    /**
     * Position of the updates button in the tab bar, used both to click it and to find its badge.
     */
    private static final int UPDATE_TAB = 2;
    /**
     * Tasks handed to the executor and not yet finished; settle waits for this to reach zero.
     */
    private final AtomicInteger running = new AtomicInteger();
    private Path folder;
    private ContentServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TabBar tabs;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks still run on real threads; the count tells when the checks have finished.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Counted before execute, so a task queued but not yet started already keeps the count
            // above zero.
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    // In finally, so a task that throws still lowers the count and does not leave
                    // settle waiting on it.
                    running.decrementAndGet();
                }
            });
        });
        // A new folder per test, so files written or deleted by one test are not seen by another.
        folder = Files.createTempDirectory("summary");
        server = ContentServer.start(0, folder);
        // Cleared before MainActivity starts, so the asserts on this flag reflect only the checks
        // of this test.
        ConfigManager.getInstance().updatesAvailable = false;
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen starts the next activity itself; MainActivity is built from that
        // recorded intent so it starts as the app would start it.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        tabs = (TabBar) main.findViewById(R.id.tabbar);
        settle(); // the check of the first resume, against the sample summary (no update)
        // Changed only after settle, so the first check is left as it was and every later check
        // reads the file served here.
        tabs.getUpdateTabJson().getJSONObject("options").put("summaryUrl", server.url("summary.json"));
    }

    @After
    public void tearDown() {
        // The resume test stops the server in its loop as well, so there it is stopped twice.
        server.stop();
    }

    private void serve(String summary) throws Exception {
        // Replaces the whole file, so the next check reads only this content.
        Files.write(folder.resolve("summary.json"), summary.getBytes("UTF-8"));
    }

    private void serveBuild(int build) throws Exception {
        // For example, serveBuild(BuildConfig.VERSION_CODE + 1) serves a newer build and
        // serveBuild(BuildConfig.VERSION_CODE) the same build.
        serve(new JSONObject().put("android", new JSONObject().put("latestBuild", build)).toString());
    }

    private void settle() {
        // The background checks must end first; then idling the main looper applies what they
        // posted back before any assert runs.
        waitFor(() -> running.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean badgeShown() {
        // The badge is a view inside the button's container, not the button itself.
        return tabs.getButtonContainerAt(UPDATE_TAB).findViewById(R.id.badge).getVisibility() == View.VISIBLE;
    }

    private UpdateActivity openUpdateTab() {
        tabs.getButtonAt(UPDATE_TAB).performClick();
        // The click makes UpdateActivity the current child, which this cast relies on.
        return (UpdateActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void checkNowFindsANewerBuildAndLinksToTheStore() throws Exception {
        serveBuild(BuildConfig.VERSION_CODE + 1);
        UpdateActivity updates = openUpdateTab();
        Button button = (Button) updates.findViewById(R.id.checknow);
        assertEquals(main.getString(R.string.update_check_now), button.getText().toString());

        button.performClick();
        settle();
        assertEquals(main.getString(R.string.update_available),
                ((TextView) updates.findViewById(R.id.update_text)).getText().toString());
        // The same button changes role once a newer build is found; its second click below opens
        // the store instead of checking again.
        assertEquals(main.getString(R.string.update_update_now), button.getText().toString());
        assertTrue(badgeShown());

        button.performClick();
        // The cast selects the activity shadow, which records the intent that the second click
        // started.
        Intent store = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void checkNowWithoutANewerBuildShowsTheDialogAndHidesTheBadge() throws Exception {
        serveBuild(BuildConfig.VERSION_CODE);
        UpdateActivity updates = openUpdateTab();
        // Shown by hand first, so the assert below proves the check hides it.
        tabs.showBadge(UPDATE_TAB);

        updates.findViewById(R.id.checknow).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.update_nodownload),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(badgeShown());
        assertFalse(ConfigManager.getInstance().updatesAvailable);
    }

    @Test
    public void aCheckRunningThroughConfigurationChangesIsKeptAndNotStartedAgain() {
        List<Runnable> started = new ArrayList<Runnable>();
        // Tasks are only collected, never run, so the first check stays unfinished through both
        // recreations.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        // Built on its own rather than inside MainActivity, so the controller can recreate it
        // directly.
        ActivityController<UpdateActivity> updates = Robolectric.buildActivity(UpdateActivity.class,
                tabs.getButtonAt(UPDATE_TAB).getIntent()).setup();
        updates.get().findViewById(R.id.checknow).performClick();
        // Two configuration changes with a click on the new screen after each, three clicks in
        // all.
        for (int change = 0; change < 2; change++) {
            updates.recreate();
            updates.get().findViewById(R.id.checknow).performClick();
        }
        // One task for three clicks: each click after a recreation finds the first check still
        // running and starts none.
        assertEquals(1, started.size());
    }

    @Test
    public void resumeShowsTheBadgeOnlyForAReadableNewerBuild() throws Exception {
        // newer, malformed, newer, missing (404), newer, server gone
        for (int step = 0; step < 6; step++) {
            // Even steps serve a newer build; each odd step breaks the summary in another way
            // right after a step that showed the badge.
            if (step % 2 == 0) {
                serveBuild(BuildConfig.VERSION_CODE + 1);
            } else if (step == 1) {
                serve("{\"android\": ");
            } else if (step == 3) {
                Files.delete(folder.resolve("summary.json"));
            } else {
                // Step 5 is the last, so the server stays down for the rest of the test.
                server.stop();
            }
            // Pause and resume run MainActivity's resume check again without rebuilding the
            // activity.
            controller.pause().resume();
            settle();
            // On odd steps a failed read must clear the badge and flag set by the previous step,
            // not just leave them.
            assertEquals("step " + step, step % 2 == 0, badgeShown());
            assertEquals("step " + step, step % 2 == 0, ConfigManager.getInstance().updatesAvailable);
        }
    }
}
