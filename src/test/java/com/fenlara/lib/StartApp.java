/*
 * Starts the app as the tests do and reports its first screen: the tab titles, the first tab's
 * rows once loaded, and a PNG of the window. Native graphics mode makes drawing produce real
 * pixels, and the qualifiers fix the screen at 411 by 731 dp, xxhdpi.
 */
package com.fenlara.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioGroup;

import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabButton;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app from its launcher screen under
 * Robolectric, with what the screen holds printed and drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        RadioGroup group = (RadioGroup) main.findViewById(R.id.radio_group);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each radio group child holds its TabButton as its first child.
            tabs.append(" [").append(((TabButton) ((android.view.ViewGroup) group.getChildAt(i)).getChildAt(0)).title).append("]");
        }
        System.out.println(tabs);
        final GenericListActivity home = (GenericListActivity) main.getLocalActivityManager().getCurrentActivity();
        // Rows load asynchronously, so they are printed only once the list has entries.
        waitFor(() -> home.getList().size() > 0);
        System.out.println("First tab rows:");
        for (com.fenlara.lib.data.BaseItem item : home.getList()) {
            System.out.println("  " + item.title + (item.summary == null ? "" : " - " + item.summary));
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the configured
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The quality argument has no effect on
        // lossless PNG.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/screen.png");
    }
}
