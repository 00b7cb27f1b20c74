/*
 * Builds the launcher screen and shows the clan ladder. On creation it reports a "Ladder" screen
 * view through the application's shared tracker and wires the search button to open SearchActivity
 * with the field's text. It then starts a CoRLadder task that fetches the ladder off the main
 * thread. When the task ends, it hides the progress layout and either fills the RecyclerView with
 * a LadderAdapter or shows a toast. A tapped ladder row opens ClanActivity with that clan's href.
 * The options menu reaches three other screens through intents attached to its items.
 */
package com.minono;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Launcher screen: the global clan ladder, a search field that opens SearchActivity, and a menu to
 * the war wins and win streak ladders and the about screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Looked up in onCreate before the task starts, since CoRLadder's onPostExecute reads this and
     * the spinner field on the main thread.
     */
    private RecyclerView recyclerView;
    /**
     * Shown in onPreExecute and hidden in onPostExecute whatever the result, so it never stays up
     * after the task ends.
     */
    private LinearLayout spinner;
    private EditText editTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast holds only while the manifest names AnalyticsApplication; getDefaultTracker
        // hands back the same tracker each time, so every screen's hits go through one object.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ladder");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        spinner = (LinearLayout) findViewById(R.id.progressBarMain);
        editTextSearch = (EditText) findViewById(R.id.search);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_ladder);
        // With no layout manager the RecyclerView lays out no rows, so it is set here before an
        // adapter can arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SearchActivity searches the "searchvalue" extra as soon as it opens.
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // The text is read at click time, so edits made after the screen opened are sent;
                // an empty field sends an empty string.
                intent.putExtra("searchvalue", editTextSearch.getText().toString());
                startActivity(intent);
            }
        });

        // Started last, after every view the task touches has been looked up; execute must be
        // called from the main thread, where onPreExecute then runs.
        new CoRLadder().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // An item with an intent starts it when it is selected.
        menu.findItem(R.id.menu_war_wins).setIntent(new Intent(this, WarWinsActivity.class));
        menu.findItem(R.id.menu_win_streak).setIntent(new Intent(this, WinStreakActivity.class));
        menu.findItem(R.id.menu_about).setIntent(new Intent(this, AboutActivity.class));
        // Returning true is what lets the inflated menu be shown.
        return true;
    }

    /**
     * Ladder rows show the same fields as search results, so they reuse its row and view holder.
     */
    private class LadderAdapter extends RecyclerView.Adapter<SearchActivity.MyViewHolder> {
        /**
         * Holds the list passed in by reference; it is the very list CoRLadder got from
         * CorManager.GetLadder.
         */
        private ArrayList<Clan> mDataset;

        public LadderAdapter(ArrayList<Clan> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public SearchActivity.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false the RecyclerView attaches the row itself, while the parent
            // still lets the row's layout params resolve.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
            // The callback is handed the row's bound Clan, and only its href is passed on to
            // ClanActivity under "clan_href".
            return new SearchActivity.MyViewHolder(v, new SearchActivity.MyViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClanClick(View caller, Integer getPosition, Clan clan) {
                    Intent intent = new Intent(MainActivity.this, ClanActivity.class);
                    intent.putExtra("clan_href", clan.getClan_href());
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onBindViewHolder(SearchActivity.MyViewHolder holder, int position) {
            holder.bind(mDataset.get(position));
        }

        @Override
        public int getItemCount() {
            // An empty ladder gives zero rows and no toast, since only a null list counts as
            // failure.
            return mDataset.size();
        }
    }

    /**
     * Fetches the global ladder off the main thread. A failure shows the toast; the screen stays
     * open, since search and the menu still work from it.
     */
    private class CoRLadder extends AsyncTask<Void, Integer, Void> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns; it stays null when GetLadder throws IOException.
         */
        ArrayList<Clan> clans;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                clans = CorManager.GetLadder();
            } catch (IOException e) {
                // The exception is only printed, which leaves clans null for onPostExecute to
                // treat as a failed fetch.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            spinner.setVisibility(View.GONE);
            if (clans != null) {
                recyclerView.setAdapter(new LadderAdapter(clans));
            } else {
                Toast.makeText(getApplicationContext(), "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
