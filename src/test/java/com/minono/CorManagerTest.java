/*
 * Calls CorManager directly, without Robolectric, against the site that Site.root starts once for
 * the class. It checks the parsing of search results, of a full clan page with members and stats,
 * and of the three ladders. Every expected value comes from the site's clan data file, so changing
 * that file means changing these assertions.
 */
package com.minono;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** CorManager against the site stand-in, on the data of stubs/site/clans.txt. */
public class CorManagerTest {

    private static String root;

    @BeforeClass
    public static void startSite() throws Exception {
        root = Site.root();
    }

    @Test
    public void searchListsTheClansWhoseNameHoldsTheText() throws Exception {
        // "wol" matches two clan names; below, "phoenix" matches none and gives an empty list, not
        // null.
        ArrayList<Clan> clans = CorManager.PostSearch("wol");

        assertEquals(2, clans.size());
        Clan first = clans.get(0);
        assertEquals("Iron Wolves", first.getClan_name());
        assertEquals("#8QJ2V", first.getClan_tag());
        // In search results the global rank is a bare number, while the clan page gives "1st
        // (+12)".
        assertEquals("1", first.getClan_global_rank());
        assertEquals("48210", first.getClan_trophies());
        // The badge and clan links come back as full URLs under root.
        assertEquals(root + "badges/8QJ2V.png", first.getClan_img());
        assertEquals(root + "clan/8QJ2V", first.getClan_href());
        assertEquals("Wolf Pack", clans.get(1).getClan_name());
        assertEquals("2", clans.get(1).getClan_global_rank());
        assertEquals(0, CorManager.PostSearch("phoenix").size());
    }

    @Test
    public void clanPageIsReadWhole() throws Exception {
        Clan clan = CorManager.GetClan(root + "clan/8QJ2V");

        assertEquals(root + "badges/8QJ2V.png", clan.getClan_img());
        assertEquals("Iron Wolves", clan.getClan_name());
        assertEquals("#8QJ2V", clan.getClan_tag());
        // Some fields are Integer and others String, so each expected value must match its
        // getter's type: level 12 is boxed, while average level is "181".
        assertEquals(Integer.valueOf(12), clan.getClan_level());
        assertEquals("181", clan.getClan_avg_level());
        assertEquals("France", clan.getClan_country());
        assertEquals("Invite Only", clan.getClan_type());
        assertEquals("Always", clan.getClan_war_frequency());
        assertEquals(Integer.valueOf(3), clan.getClan_members());
        assertEquals("806", clan.getClan_avg_donations());
        assertEquals("48210", clan.getClan_trophies());
        assertEquals("1st (+12)", clan.getClan_global_rank());
        assertEquals("1st (-3)", clan.getClan_country_rank());
        assertEquals("14", clan.getClan_war_win_streak_current());
        assertEquals("33", clan.getClan_war_win_streak_best());
        assertEquals("74.9%", clan.getClan_war_wins_ratio());
        assertEquals(Integer.valueOf(412), clan.getClan_war_wins());
        assertEquals("120", clan.getClan_war_losses());
        assertEquals("18", clan.getClan_war_ties());

        assertEquals(3, clan.getMembers().size());
        Member chloe = clan.getMembers().get(2);
        assertEquals("Chloé", chloe.getMember_name());
        assertEquals("Elder", chloe.getMember_role());
        assertEquals(Integer.valueOf(150), chloe.getMember_level());
        assertEquals(root + "leagues/champion.png", chloe.getMember_league_img());
        assertEquals("Champion", chloe.getMember_league());
        assertEquals(Integer.valueOf(3600), chloe.getMember_trophies());
        assertEquals(Integer.valueOf(3), chloe.getMember_rank());
        // 1.05 is 420 donated over 400 received.
        assertEquals(Float.valueOf(1.05f), chloe.getMember_troop_ratio());
        assertEquals(Integer.valueOf(420), chloe.getMember_troop_donated());
        assertEquals(Integer.valueOf(400), chloe.getMember_troop_received());

        // Each stats object keeps a "data" array with one point per date, in the order the charts
        // show.
        JSONArray members = clan.getStats_members().getJSONArray("data");
        assertEquals(3, members.length());
        assertEquals("2026-10-01", members.getJSONObject(0).getString("date"));
        assertEquals(2, members.getJSONObject(0).getInt("members"));
        JSONArray trophies = clan.getStats_trophies().getJSONArray("data");
        assertEquals(48210, trophies.getJSONObject(2).getInt("points"));
        JSONArray winStreak = clan.getStats_win_streak().getJSONArray("data");
        assertEquals(12, winStreak.getJSONObject(1).getInt("points"));
    }

    @Test
    public void eachLadderIsInTheOrderOfItsOwnFigure() throws Exception {
        ArrayList<Clan> byTrophies = CorManager.GetLadder();
        // The trophy ladder runs 48210, 45100, 39870 and 21000, highest first.
        assertEquals("Iron Wolves,Wolf Pack,Red Dragons,Night Owls", names(byTrophies));
        Clan dragons = byTrophies.get(2);
        assertEquals("3", dragons.getClan_global_rank());
        assertEquals("2", dragons.getClan_country_rank());
        assertEquals("#9CUQ0", dragons.getClan_tag());
        assertEquals("39870", dragons.getClan_trophies());
        assertEquals(root + "badges/9CUQ0.png", dragons.getClan_img());
        assertEquals(root + "clan/9CUQ0", dragons.getClan_href());

        ArrayList<Clan> byWarWins = CorManager.GetLadderWarWins();
        // The same four clans, reordered by war wins.
        assertEquals("Wolf Pack,Iron Wolves,Red Dragons,Night Owls", names(byWarWins));
        assertEquals(Integer.valueOf(530), byWarWins.get(0).getClan_war_wins());
        assertEquals("1", byWarWins.get(1).getClan_country_rank());

        ArrayList<Clan> byWinStreak = CorManager.GetLadderWinStreak();
        assertEquals("Red Dragons,Iron Wolves,Wolf Pack,Night Owls", names(byWinStreak));
        assertEquals("22", byWinStreak.get(0).getClan_war_win_streak_current());
        // The global rank field here holds the position in this ladder, so the last of four reads
        // "4".
        assertEquals("4", byWinStreak.get(3).getClan_global_rank());
    }

    private static String names(ArrayList<Clan> clans) {
        StringBuilder names = new StringBuilder();
        for (Clan clan : clans) {
            // A comma goes only between names, never before the first.
            names.append(names.length() == 0 ? "" : ",").append(clan.getClan_name());
        }
        return names.toString();
    }
}
