/*
 * Drives ClanActivity and MemberActivity under Robolectric against the local site's clan data.
 * open builds a screen from an intent and then drains the main looper, so work posted after setup
 * has run before any view is read. The tests check the header and stats texts, the colour and
 * arrow of the rank progress labels, and the dates and values of the three charts. They also check
 * rank edge cases, resolution of a web link, the share intent, and the member list, including the
 * rejection of unreadable JSON.
 */
package com.minono;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.minono.Site.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClanActivityTest {

    /**
     * Root URL from Site.root; every clan href in these tests is built on it.
     */
    private String root;

    @Before
    public void startSite() throws Exception {
        root = Site.root();
        Site.runTasksInline();
    }

    private ClanActivity open(Intent intent) {
        ClanActivity clan = Robolectric.buildActivity(ClanActivity.class, intent).setup().get();
        // idle runs any messages still queued on the main looper, such as view updates posted
        // after setup.
        shadowOf(Looper.getMainLooper()).idle();
        return clan;
    }

    private ClanActivity open(String id) {
        // Builds the href the way CorManager's results do: root, then "clan/", then the tag
        // without its hash.
        return open(new Intent().putExtra("clan_href", root + "clan/" + id));
    }

    @Test
    public void fillsEveryViewAndTheThreeCharts() {
        ClanActivity clan = open("8QJ2V");
        View page = clan.findViewById(android.R.id.content);

        // Each pair is the expected text and the view's id name; ids are resolved through
        // getIdentifier so the table stays readable.
        String[][] views = {{"Iron Wolves", "txt_clan_name"}, {"#8QJ2V", "txt_clan_tag"}, {"LVL 12", "txt_clan_level"},
                {"France", "txt_clan_country"}, {"Type Invite Only", "txt_clan_type"},
                {"War Frequency Always", "txt_clan_war_frequency"}, {"181", "txt_avg_level"}, {"3", "txt_members"},
                {"1st", "txt_world_rank"}, {"1st", "txt_country_rank"}, {"France", "txt_country_name_content"},
                {"412", "txt_war_wins_content"}, {"120", "txt_war_losses_content"}, {"18", "txt_war_ties_content"},
                {"Wins 74.9%", "txt_war_wins_ratio_content"}, {"14", "txt_current_win_streak"}, {"33", "txt_best_win_streak"}};
        for (String[] view : views) {
            // The id name is the failure message, so a mismatch names the view that differs.
            assertEquals(view[1], view[0], text(page, clan.getResources().getIdentifier(view[1], "id", "com.minono")));
        }
        // The page's "1st (+12)" is split into rank "1st" and progress "+12"; a gain shows green
        // with the up arrow, and the country rank's "-3" shows red with the down arrow.
        assertProgress(clan, R.id.txt_world_rank_progress, "+12", R.color.greenCor, R.drawable.ic_trending_up);
        assertProgress(clan, R.id.txt_country_rank_progress, "-3", R.color.redCor, R.drawable.ic_trending_down);
        assertEquals(View.GONE, clan.findViewById(R.id.progressBar_clan).getVisibility());

        List<String> dates = Arrays.asList("2026-10-01", "2026-11-01", "2026-12-01");
        // Every chart shares the same three date labels, with trophies, current win streak and
        // member count as values, in date order.
        assertChart(clan, R.id.chart_trophies, dates, 46900, 47650, 48210);
        assertChart(clan, R.id.chart_war_win_streak, dates, 9, 12, 14);
        assertChart(clan, R.id.chart_members, dates, 2, 3, 3);
    }

    @Test
    public void showsAnUnchangedRankAsEqualsAndARankWithoutProgressAsItIs() {
        ClanActivity clan = open("2PYL9");

        assertEquals("2nd", text(clan.findViewById(android.R.id.content), R.id.txt_world_rank));
        // An unchanged world rank shows "=" in orange with the flat arrow.
        assertProgress(clan, R.id.txt_world_rank_progress, "=", R.color.orangeCor, R.drawable.ic_trending_flat);
        assertEquals("1st", text(clan.findViewById(android.R.id.content), R.id.txt_country_rank));
        // A country rank with no bracketed progress keeps just "-" in its progress label.
        assertEquals("-", text(clan.findViewById(android.R.id.content), R.id.txt_country_rank_progress));
    }

    @Test
    public void opensFromAWebLinkToAClanPageAndSharesIt() throws Exception {
        // Resolution only consults the manifest's intent filter, so a fixed host is used here; the
        // screen itself is then opened on the local root so that it can load.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.minono.com/clan/9CUQ0"));
        assertEquals(ClanActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ClanActivity clan = open(new Intent(Intent.ACTION_VIEW, Uri.parse(root + "clan/9CUQ0")));

        assertEquals("Red Dragons", text(clan.findViewById(android.R.id.content), R.id.txt_clan_name));
        // The shared URL is the one the screen was opened with, not the fixed host above.
        assertEquals(root + "clan/9CUQ0", sharedUrl(clan));
    }

    @Test
    public void shareItemSendsTheClanUrlAsText() throws Exception {
        ClanActivity clan = open("8QJ2V");

        Intent share = shared(clan);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(root + "clan/8QJ2V", sharedUrl(clan));
    }

    @Test
    public void membersRowOpensTheListOfMembers() {
        ClanActivity clan = open("8QJ2V");
        clan.findViewById(R.id.linear_members).performClick();
        Intent next = shadowOf(clan).getNextStartedActivity();
        // The members row starts MemberActivity rather than expanding in place.
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());

        // The started intent builds MemberActivity directly, so the member data must travel in it;
        // the next test passes it as the "json_members" extra.
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class, next).setup().get();
        RecyclerView list = members.findViewById(R.id.recyclerView_members);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the third member, the same one CorManagerTest reads at index 2.
        View chloe = Site.row(list, 2);
        String[][] views = {{"Chloé", "txt_member_name"}, {"Elder", "txt_member_role"}, {"150", "txt_member_level"},
                {"3600", "txt_member_trophies"}, {"3", "txt_member_rank"}, {"420", "txt_troop_donated"}, {"400", "txt_troop_received"}};
        for (String[] view : views) {
            assertEquals(view[1], view[0], text(chloe, members.getResources().getIdentifier(view[1], "id", "com.minono")));
        }
    }

    @Test
    public void unreadableMembersLeaveTheListEmpty() {
        // Text that is not JSON leaves an empty list instead of a crash.
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class,
                new Intent().putExtra("json_members", "not json")).setup().get();

        assertEquals(0, ((RecyclerView) members.findViewById(R.id.recyclerView_members)).getAdapter().getItemCount());

        // One well-formed member whose troop ratio is "n/a" rather than a number; CorManager reads
        // ratios as Float, and this case expects the whole list to come out empty.
        String noRatio = "[{\"member_name\":\"Ana\",\"member_league\":\"Gold\",\"member_league_img\":\"\",\"member_level\":9,"
                + "\"member_rank\":1,\"member_role\":\"Member\",\"member_troop_donated\":1,\"member_troop_received\":1,"
                + "\"member_troop_ratio\":\"n/a\",\"member_trophies\":900}]";
        members = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("json_members", noRatio)).setup().get();
        assertEquals(0, ((RecyclerView) members.findViewById(R.id.recyclerView_members)).getAdapter().getItemCount());
    }

    /** The intent that the share item's ShareActionProvider hands to its chooser. */
    private static Intent shared(ClanActivity clan) throws Exception {
        // Reflection with setAccessible lets the test call get and getIntent on the support
        // library's ActivityChooserModel from outside its package.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // get is static, hence the null receiver, and returns the model kept under
        // ShareActionProvider's default history file; its intent is the one the share item set.
        return (Intent) getIntent.invoke(get.invoke(null, clan, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
    }

    private static String sharedUrl(ClanActivity clan) throws Exception {
        String text = shared(clan).getStringExtra(Intent.EXTRA_TEXT);
        // The share text ends with the URL after its last space; text with no space gives index -1
        // + 1 = 0, so the whole string comes back.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    private static void assertProgress(ClanActivity clan, int id, String text, int color, int arrow) {
        TextView progress = clan.findViewById(id);
        assertEquals(text, progress.getText().toString());
        assertEquals(clan.getResources().getColor(color), progress.getCurrentTextColor());
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow reports the
        // resource it was made from.
        assertEquals(arrow, shadowOf(progress.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static void assertChart(ClanActivity clan, int id, List<String> dates, float... values) {
        LineData data = ((LineChart) clan.findViewById(id)).getData();
        assertEquals(dates, data.getXVals());
        List<Float> shown = new ArrayList<>();
        // Values are boxed into lists so that one assertEquals checks count and order together.
        for (Entry entry : data.getDataSet().getYVals()) {
            shown.add(entry.getVal());
        }
        List<Float> expected = new ArrayList<>();
        for (float value : values) {
            expected.add(value);
        }
        assertEquals(expected, shown);
    }
}
