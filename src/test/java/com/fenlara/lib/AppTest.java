package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/**
 * Base of the app's tests: the content server of the sample data on its port, the app's
 * permissions granted, and the app's singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final int CONTENT_PORT = 8765;
    private static ContentServer server;

    @Before
    public void setUpApp() throws Exception {
        synchronized (AppTest.class) {
            if (server == null) {
                try {
                    server = ContentServer.start(CONTENT_PORT, Paths.get("stubs/content"));
                } catch (IOException alreadyServed) {
                    // another run serves the same folder on the port
                }
            }
        }
        clear(DataAdapter.class, "mDataAdapter");
        clear(AssetHelper.class, "instance");
        SplashScreen.appInitializing = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, its clock going with the real one, until the supplier gives a value,
     * for up to a minute.
     */
    public static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * Starts the app from its launcher screen and follows it into MainActivity.
     */
    public static MainActivity startApp() {
        final Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
