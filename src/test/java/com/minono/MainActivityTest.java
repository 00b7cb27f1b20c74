/*
 * Starts the launcher screen with its ladder task run inline. It checks the four ladder rows and
 * that the first clan's badge image loads. It also checks that a row tap opens ClanActivity with
 * its href and that the search button sends the field's text to SearchActivity.
 */
package com.minono;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.minono.Site.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String root;

    @Before
    public void startSite() throws Exception {
        root = Site.root();
        Site.runTasksInline();
    }

    @Test
    public void listsTheGlobalLadderAndOpensSearchAndClans() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView ladder = main.findViewById(R.id.recyclerView_ladder);

        assertEquals(4, ladder.getAdapter().getItemCount());
        String[][] rows = {{"1", "Iron Wolves", "#8QJ2V", "48210"}, {"2", "Wolf Pack", "#2PYL9", "45100"},
                {"3", "Red Dragons", "#9CUQ0", "39870"}, {"4", "Night Owls", "#LQ80R", "21000"}};
        for (int i = 0; i < rows.length; i++) {
            View row = Site.row(ladder, i);
            assertEquals(rows[i][0], text(row, R.id.text_clan_globalrank));
            assertEquals(rows[i][1], text(row, R.id.text_clan_name));
            assertEquals(rows[i][2], text(row, R.id.text_clan_tag));
            assertEquals(rows[i][3], text(row, R.id.text_clan_trophies));
        }

        // Picasso loads the badge once the row has been drawn, and posts it back to the main looper.
        ImageView badge = Site.row(ladder, 0).findViewById(R.id.image_clan);
        // Polls up to 50 times, sleeping 100 ms of real time for the image thread and advancing
        // the looper 300 ms; after about 5 seconds the assert fails.
        for (int wait = 0; wait < 50 && badge.getDrawable() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(badge.getDrawable());

        // Row 1 is the second clan, whose tag without its hash forms the href.
        Site.row(ladder, 1).performClick();
        Intent clan = shadowOf(main).getNextStartedActivity();
        assertEquals(ClanActivity.class.getName(), clan.getComponent().getClassName());
        assertEquals(root + "clan/2PYL9", clan.getStringExtra("clan_href"));

        ((EditText) main.findViewById(R.id.search)).setText("dragons");
        main.findViewById(R.id.button).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dragons", search.getStringExtra("searchvalue"));
    }
}
