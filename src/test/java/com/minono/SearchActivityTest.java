/*
 * Follows the real path from the main screen's search button into SearchActivity and checks the
 * results for the text passed in. It then runs a second search from the screen's own field and
 * opens a result.
 */
package com.minono;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.minono.Site.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private String root;

    @Before
    public void startSite() throws Exception {
        root = Site.root();
        Site.runTasksInline();
    }

    @Test
    public void searchesTheMainScreensTextThenItsOwnAndOpensAClan() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.search)).setText("wol");
        main.findViewById(R.id.button).performClick();
        // The intent the main screen started, with its "searchvalue" extra, builds the search
        // screen, so the first search runs during setup.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView_search);

        assertEquals(2, results.getAdapter().getItemCount());
        View first = Site.row(results, 0);
        assertEquals("1", text(first, R.id.text_clan_globalrank));
        assertEquals("Iron Wolves", text(first, R.id.text_clan_name));
        assertEquals("#8QJ2V", text(first, R.id.text_clan_tag));
        assertEquals("48210", text(first, R.id.text_clan_trophies));
        assertEquals("Wolf Pack", text(Site.row(results, 1), R.id.text_clan_name));

        ((EditText) search.findViewById(R.id.search)).setText("DRAGON");
        search.findViewById(R.id.button).performClick();
        // Drains results posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // results is the same RecyclerView as before; its adapter now holds the second search's
        // results.
        assertEquals(1, results.getAdapter().getItemCount());
        View dragons = Site.row(results, 0);
        assertEquals("Red Dragons", text(dragons, R.id.text_clan_name));

        dragons.performClick();
        Intent clan = shadowOf(search).getNextStartedActivity();
        assertEquals(ClanActivity.class.getName(), clan.getComponent().getClassName());
        assertEquals(root + "clan/9CUQ0", clan.getStringExtra("clan_href"));
    }
}
