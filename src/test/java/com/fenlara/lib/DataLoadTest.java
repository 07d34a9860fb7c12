/*
 * Checks the data load that runs at app start, using the sample content served by AppTest, and
 * what later adapter builds keep or rebuild. The device locale picks the content language. Tests
 * that change the locale rely on the After hook to restore it, so the tests that follow see the
 * default again.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.PreferenceHelper;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataLoadTest extends AppTest {
    /**
     * Captured when the test object is built, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void theStartFillsTheDatabaseFeedsItinerariesAndCache() {
        // The checks run only after the splash screen has handed over to MainActivity.
        startApp();
        Context context = RuntimeEnvironment.getApplication();
        DataAdapter data = DataAdapter.getInstance(context);
        assertEquals("en", data.getContentLanguage());
        assertEquals(3, data.getList(data.getCategory("cat_sights")).size());
        Item cathedral = data.getItem("obj_cathedral");
        assertEquals("Cathedral Square", cathedral.title);
        assertEquals(2, data.getMedia("obj_cathedral", "image").size());
        assertEquals(1, data.getMedia("obj_cathedral", "audio").size());
        assertEquals(2, data.getList(data.getCategory("cat_news")).size());
        assertEquals(5, data.getItinerariesOfCategory("cat_walk").get(0).getPointList().size());
        // The icon and the audio file must already be cached on the device, not only listed in the
        // database.
        assertTrue(AssetHelper.getInstance(context).cacheExists(cathedral.iconSquare, "image"));
        assertTrue(AssetHelper.getInstance(context).getAudioFileFromUrl(data.getMedia("obj_cathedral", "audio").get(0).url).exists());
        assertEquals("1.0", PreferenceHelper.getValueFromSavedPreferences(context, "dataVersion"));
        assertEquals("2027-04-20 09:00", PreferenceHelper.getValueFromSavedPreferences(context, "lastUpdate"));
    }

    @Test
    public void aSecondStartKeepsTheDataAndALanguageChangeRebuildsKeepingFaves() {
        startApp();
        Context context = RuntimeEnvironment.getApplication();
        DataAdapter data = DataAdapter.getInstance(context);
        data.setFave("obj_castle", true);
        BaseItem castle = data.getItem("obj_castle");
        castle.title = "Changed here";
        data.updateItems(Collections.singletonList(castle));

        // getInstance(context, true) serves as the second start here: the title still reads
        // "Changed here", which shows the stored data was kept and not reloaded from the content.
        data = DataAdapter.getInstance(context, true);
        assertEquals("Changed here", data.getItem("obj_castle").title);

        // With the default locale set to Italian, the next build switches the content to Italian.
        // The castle's title comes from the Italian data, while the fave flag set earlier
        // survives.
        Locale.setDefault(Locale.ITALY);
        data = DataAdapter.getInstance(context, true);
        assertEquals("it", data.getContentLanguage());
        Item rebuilt = data.getItem("obj_castle");
        assertEquals("Castello", rebuilt.title);
        assertTrue(rebuilt.isfave);
    }

    @Test
    public void aLanguageTheDataLacksFallsBackToTheDefault() {
        // French is set before startApp, so the first load itself meets a language the sample data
        // lacks and ends up in English.
        Locale.setDefault(Locale.FRANCE);
        startApp();
        DataAdapter data = DataAdapter.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("en", data.getContentLanguage());
        Category sights = data.getCategory("cat_sights");
        assertEquals("Sights", sights.title);
    }

    @Test(expected = DbGenerator.UnsupportedLanguageException.class)
    public void aLanguageTheDataLacksIsRefusedToTheCaller() throws Exception {
        // Called directly, the generator throws for a missing language instead of falling back;
        // the in-memory database only has to exist.
        DbGenerator.generate(RuntimeEnvironment.getApplication(), "fr", SQLiteDatabase.create(null));
    }
}
