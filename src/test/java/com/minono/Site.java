package com.minono;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.minono.site.StatsSite;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points CorManager's "minono.root" setting at the site stand-in, started once in this JVM on the
 * shipped data file unless the setting already names a running one, and helps screens through it.
 */
final class Site {

    static synchronized String root() throws Exception {
        if (System.getProperty("minono.root") == null) {
            StatsSite site = StatsSite.start(0, Paths.get("stubs/site/clans.txt"), Files.createTempDirectory("site"));
            HttpsURLConnection.setDefaultSSLSocketFactory(site.clientContext().getSocketFactory());
            System.setProperty("minono.root", site.root());
        }
        return System.getProperty("minono.root");
    }

    /** Runs each screen's AsyncTask at once, so that its result is on screen when the screen is set up. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The intent that a main screen menu item starts. */
    static Intent fromMainMenu(int itemId) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row at a position, once laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }
}
