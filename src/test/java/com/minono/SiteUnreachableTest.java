/*
 * Checks how the app behaves when its server can't be reached, with the root setting at port 1 of
 * localhost. Each CorManager fetch tested returns null. The main, search and war-wins screens each
 * show the same connection toast, but only the main screen stays open while the other two finish.
 * Before every test, the @Before hook calls Site.runTasksInline ahead of building any activity.
 */
package com.minono;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Run by Maven with the "minono.root" setting at a port where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class SiteUnreachableTest {

    /**
     * Must match the app's message character for character, newline included, since assertEquals
     * compares the whole text of the latest toast.
     */
    private static final String TOAST = "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...";

    @Before
    public void runTasksInline() {
        Site.runTasksInline();
    }

    @Test
    public void everyCorManagerCallGivesNull() throws Exception {
        // Guards the premise: if Maven did not pass this unreachable root, the null results below
        // would prove nothing.
        assertEquals("https://localhost:1/", System.getProperty("minono.root"));
        assertNull(CorManager.PostSearch("wol"));
        // The clan lookup takes a full URL under the same dead root rather than a bare tag.
        assertNull(CorManager.GetClan("https://localhost:1/clan/8QJ2V"));
        assertNull(CorManager.GetLadder());
        assertNull(CorManager.GetLadderWarWins());
        assertNull(CorManager.GetLadderWinStreak());
    }

    @Test
    public void mainScreenShowsTheToastAndStaysOpen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchShowsTheToastAndCloses() {
        // The search term goes in the "searchvalue" extra, and setup() takes the activity through
        // its start-up lifecycle before get() returns it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchvalue", "wol")).setup().get();

        assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aLadderShowsTheToastAndCloses() {
        WarWinsActivity ladder = Robolectric.setupActivity(WarWinsActivity.class);

        assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(ladder.isFinishing());
    }
}
