/*
 * Checks start-up. The splash loads the data and opens MainActivity on a Home tab whose first row
 * is Sights. A build past its allowed age instead stops at an expiry dialog, produced by a
 * Resources shadow that moves the build time stamp a year and a day back.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class StartTest extends AppTest {

    @Test
    public void splashLoadsTheDataAndOpensTheFirstTab() {
        MainActivity main = startApp();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        assertEquals("Home", tabs.getButtonAt(0).title);
        // Index 5 is the Favourites tab button.
        assertEquals("Favourites", tabs.getButtonAt(5).title);
        final GenericListActivity home = (GenericListActivity) main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof HomeActivity);
        // Data loads asynchronously, so the test waits for rows before reading the first.
        waitFor(() -> home.getList().size() > 0);
        assertEquals("Sights", home.getList().get(0).title);
    }

    @Test
    @Config(shadows = ShadowYearOldBuild.class)
    public void anExpiredBuildStopsAtTheSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Lets real time pass before idling the looper, so work the splash does off the main
        // thread can post the dialog first.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.expired), shadowOf(dialog).getMessage().toString());
        // An expired build must not go on to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
    }

    /**
     * The build's time stamp a year and a day back, past its app_expire days.
     */
    @Implements(Resources.class)
    public static class ShadowYearOldBuild extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected int getInteger(int id) {
            // The @Direct reflector calls the real getInteger rather than this shadow, so the
            // method does not call itself.
            int value = reflector(ResourcesReflector.class, resources).getInteger(id);
            // Only tsamp_build changes: 366 × 24 × 3600 = 31,622,400 seconds are subtracted, and
            // every other integer passes through.
            return id == R.integer.tsamp_build ? value - 366 * 24 * 3600 : value;
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            int getInteger(int id);
        }
    }
}
