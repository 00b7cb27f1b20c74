/*
 * Checks the about screen under Robolectric. Site.root points the app at the local site, and
 * runTasksInline makes background tasks finish during setup. One test opens the screen through the
 * main menu's intent, then checks that four texts are parsed from markup and that each of four
 * buttons starts a view intent for its own URL. The other test checks that the tracker is shared
 * and that an "About Us" screen view was logged.
 */
package com.minono;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void startSite() throws Exception {
        Site.root();
        Site.runTasksInline();
    }

    @Test
    public void showsTheStyledTextsAndEachButtonOpensItsPage() {
        // Building from the intent the main menu item starts also proves that the about item is
        // wired to AboutActivity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Site.fromMainMenu(R.id.menu_about)).setup().get();

        TextView description = about.findViewById(R.id.txt_label_description);
        assertTrue(description.getText().toString().startsWith("Clan Stats looks up clans"));
        for (int id : new int[] {R.id.txt_label_description, R.id.txt_contact_us, R.id.txt_follow_us, R.id.txt_terms_privacy}) {
            Spanned text = (Spanned) ((TextView) about.findViewById(id)).getText();
            // A literal tag in the text would mean the markup was shown raw rather than parsed; a
            // single StyleSpan per view is the one styled run expected.
            assertFalse(text.toString().contains("<b>"));
            assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        }

        int[] buttons = {R.id.btn_contact, R.id.btn_terms, R.id.img_button_fb, R.id.img_button_twitter};
        // buttons and urls are paired by index, so both arrays must keep the same length and
        // order.
        String[] urls = {"https://www.gameapp.example/contact", "https://www.gameapp.example/tos",
                "https://www.facebook.com/SampleGameApp/", "https://twitter.com/SampleGameApp"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each click
            // is checked against the intent it started.
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    @Test
    public void screensSendTheirViewsThroughTheApplicationsOneTracker() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        AnalyticsApplication application = (AnalyticsApplication) about.getApplication();

        // Two calls giving the same object show that the lazily made tracker is built once.
        assertSame(application.getDefaultTracker(), application.getDefaultTracker());
        // Relies on tracker hits being written to the "Tracker" log tag with the screen name in
        // the message.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("screen=About Us")));
    }
}
