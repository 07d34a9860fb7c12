package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashLoadsTheDataAndOpensTheFirstTab() {
        MainActivity main = startApp();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        assertEquals("Home", tabs.getButtonAt(0).title);
        assertEquals("Favourites", tabs.getButtonAt(5).title);
        final GenericListActivity home = (GenericListActivity) main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof HomeActivity);
        waitFor(() -> home.getList().size() > 0);
        assertEquals("Sights", home.getList().get(0).title);
    }
}
