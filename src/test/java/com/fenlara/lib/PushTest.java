/*
 * Checks push messages end to end. The splash starts the main screen, and the test waits until a
 * registration id is stored. Messages are then delivered through GoogleCloudMessaging and checked
 * in the messages tab and among the posted notifications. A notification's content intent is
 * replayed into a fresh SplashScreen twice: once while MainActivity lives and once after its
 * controller destroyed it. This shows when confirming the dialog starts the app again.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.lib.util.PreferenceHelper;
import com.fenlara.lib.widget.TabBar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push messages: registration at the start, messages stored, listed and read, and a
 * notification opening the message.
 */
public class PushTest extends AppTest {
    /**
     * Index of the messages button on the tab bar.
     */
    private static final int MESSAGES_TAB = 4;

    /** Opens the messages tab; gives its rows' titles, with " new" where the new-message mark shows. */
    private static Set<String> openMessages(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(MESSAGES_TAB).performClick();
        // The tab's screen is the current child of the main activity's LocalActivityManager.
        Activity messages = main.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) messages.findViewById(R.id.messagesListView);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the icon's visibility reflects the
            // message's present state. A set is used because row order is not checked.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText()
                    + (row.findViewById(R.id.icon).getVisibility() == View.VISIBLE ? " new" : ""));
        }
        return rows;
    }

    /**
     * Delivers a push whose bundle holds one extra, then idles the main looper so the app has
     * finished handling it.
     */
    private static void deliver(Context context, String key, String text) {
        Bundle data = new Bundle();
        data.putString(key, text);
        GoogleCloudMessaging.deliver(context, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the notification's intent and presses OK on its dialog; gives what OK started. */
    private static Intent openNotification(Notification notification, String text) {
        // The pending intent's saved intent is what a tap on the notification would fire.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(SplashScreen.class, open).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Null when OK only closed the splash; otherwise the intent it started.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void messagesAreListedUnreadThenReadAndTheirNotificationShowsThem() {
        final Context app = RuntimeEnvironment.getApplication();
        Activity first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // waitFor hands back the supplier's value once it is non-null; here it is the intent with
        // which the splash starts MainActivity.
        Intent next = waitFor(() -> shadowOf(first).getNextStartedActivity());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Messages are delivered only after registration has stored a non-empty id.
        waitFor(() -> !PreferenceHelper.getValueFromSavedPreferences(app, GcmUtilities.PREF_REGISTRATION_ID).isEmpty());

        deliver(app, "message", "Market today");
        deliver(app, "message", "Road closed");
        // A bundle without a "message" key must create neither a message nor a notification.
        deliver(app, "other", "no text, no message");
        assertEquals(new HashSet<>(Arrays.asList("Market today new", "Road closed new")), openMessages(main));
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(0).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Market today", "Road closed")), openMessages(main));

        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // One notification per message; the first is opened twice below.
        assertEquals(2, notes.size());
        Notification note = notes.get(0);
        String text = shadowOf(note).getContentText().toString();
        // the app runs: OK only closes the message
        assertNull(openNotification(note, text));
        // the app is gone: OK starts it
        controller.pause().stop().destroy();
        Intent start = openNotification(note, text);
        assertEquals(SplashScreen.class.getName(), start.getComponent().getClassName());
        // The restarted app does not get the message as this extra.
        assertFalse(start.hasExtra("com.fenlara.extra.message"));
    }
}
