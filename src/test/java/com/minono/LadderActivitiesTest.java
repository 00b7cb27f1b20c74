/*
 * Opens the war wins and win streak screens through the main menu's intents and checks each list
 * row by row. It then checks that tapping the first row opens ClanActivity with that clan's href.
 * Both tests share assertLadder, which reads five views per row: the four fields common to ladders
 * plus the screen's own figure view.
 */
package com.minono;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.minono.Site.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LadderActivitiesTest {

    private String root;

    @Before
    public void startSite() throws Exception {
        root = Site.root();
        Site.runTasksInline();
    }

    @Test
    public void warWinsLadderListsClansByWarWinsAndOpensOne() {
        WarWinsActivity ladder = Robolectric.buildActivity(WarWinsActivity.class, Site.fromMainMenu(R.id.menu_war_wins)).setup().get();

        // Columns are the rank field, country rank, name, tag and war wins; the first column runs
        // 1 to 4 in list order.
        assertLadder(ladder, R.id.recyclerView_war_wins, R.id.text_clan_war_wins, new String[][] {
                {"1", "1", "Wolf Pack", "#2PYL9", "530"}, {"2", "1", "Iron Wolves", "#8QJ2V", "412"},
                {"3", "2", "Red Dragons", "#9CUQ0", "150"}, {"4", "2", "Night Owls", "#LQ80R", "40"}}, "2PYL9");
    }

    @Test
    public void winStreakLadderListsClansByCurrentStreakAndOpensOne() {
        WinStreakActivity ladder = Robolectric.buildActivity(WinStreakActivity.class, Site.fromMainMenu(R.id.menu_win_streak)).setup().get();

        assertLadder(ladder, R.id.recyclerView_win_streak, R.id.text_clan_win_streak, new String[][] {
                {"1", "1", "Red Dragons", "#9CUQ0", "22"}, {"2", "2", "Iron Wolves", "#8QJ2V", "14"},
                {"3", "1", "Wolf Pack", "#2PYL9", "3"}, {"4", "2", "Night Owls", "#LQ80R", "0"}}, "9CUQ0");
    }

    /** Rows of global rank, country rank, name, tag and figure; a tap on the first opens its clan. */
    private void assertLadder(Activity ladder, int listId, int figureId, String[][] rows, String firstClan) {
        RecyclerView list = ladder.findViewById(listId);
        assertEquals(rows.length, list.getAdapter().getItemCount());
        // The order of ids matches the column order of each expected row.
        int[] ids = {R.id.text_clan_globalrank, R.id.text_clan_country_rank, R.id.text_clan_name, R.id.text_clan_tag, figureId};
        for (int i = 0; i < rows.length; i++) {
            View row = Site.row(list, i);
            for (int j = 0; j < ids.length; j++) {
                assertEquals(rows[i][j], text(row, ids[j]));
            }
        }

        // Site.row lays the list out first, so row 0 exists to be clicked.
        Site.row(list, 0).performClick();
        Intent clan = shadowOf(ladder).getNextStartedActivity();
        assertEquals(ClanActivity.class.getName(), clan.getComponent().getClassName());
        // The tag of the first row, without its hash, forms the href passed on.
        assertEquals(root + "clan/" + firstClan, clan.getStringExtra("clan_href"));
    }
}
