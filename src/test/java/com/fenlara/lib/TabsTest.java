/*
 * Drives MainActivity through its tab bar and checks which child activity its local activity
 * manager holds, which button is checked and which dialog the Robolectric shadows last recorded.
 * Back from another tab first returns to the home tab. Only a second back raises the exit
 * question.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.app.MessagesActivity;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTest {

    @Test
    public void aTabShowsItsScreenAndBackReturnsThenAsksBeforeExit() {
        MainActivity main = startApp();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        // Button 1 is the map tab; its click replaces the current child of the local activity
        // manager.
        tabs.getButtonAt(1).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainMapActivity);
        assertTrue(tabs.getButtonAt(1).isChecked());

        main.onBackPressed();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertTrue(tabs.getButtonAt(0).isChecked());
        // No dialog yet: this back press only goes home, so the exit question must come from the
        // next press.
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_question), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish may come after the click returns, so the test waits on isFinishing instead of
        // asserting it once.
        waitFor(main::isFinishing);
    }

    @Test
    public void aScreenOpenedAgainStandsOnceSoBackEndsAtTheExitQuestion() {
        MainActivity main = startApp();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        main.startChildActivity("updates", tabs.getButtonAt(2).getIntent(), true);
        main.startChildActivity("messages", tabs.getButtonAt(4).getIntent(), false);
        // Updates is opened a second time with messages in between. The asserts expect one back to
        // reach MessagesActivity and the next to ask about exit, so the repeated screen counts
        // once.
        main.startChildActivity("updates", tabs.getButtonAt(2).getIntent(), false);
        main.onBackPressed();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MessagesActivity);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_question),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void longPressOnHomeShowsTheDataVersionAndOtherTabsShowNothing() {
        MainActivity main = startApp();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        tabs.getButtonAt(1).performLongClick();
        // A long press on a tab other than home opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        tabs.getButtonAt(0).performLongClick();
        // The message is compared whole, so any change to its wording or format fails here.
        assertEquals("Data Version: v 1.0 - 2027-04-20 09:00",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Robolectric's shadowOf is not statically imported in this class, so this helper names it in
     * full to get the ShadowAlertDialog whose message the tests read.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
