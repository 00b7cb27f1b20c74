/*
 * Shows one clan's details, reading its link from the "clan_href" extra or from the data of a VIEW
 * intent and loading it with a background CoRGetClan task. The task calls CorManager.GetClan off
 * the UI thread, stores the result in mClan, then fills the header, rank, war and chart views on
 * the UI thread. The task also saves the member list as JSON in members, which the members row
 * hands to MemberActivity when tapped. clanurl is shared with the share menu, whose text is built
 * from it. When loading yields no clan with a name, a toast is shown and the activity closes.
 */
package com.minono;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClanActivity extends AppCompatActivity {

    private ShareActionProvider provider;
    /**
     * Link of the clan being shown, taken from the extra or from a VIEW intent's data and appended
     * to the share text.
     */
    private String clanurl;
    /**
     * Written by doInBackground and read by onPostExecute; left unchanged when GetClan throws
     * IOException, so it stays null if no clan was ever loaded.
     */
    private Clan mClan;
    private LinearLayout spinner;
    private ImageView imgClan;
    /**
     * Gson JSON of the clan's member list; stays null until a load finds at least one member, and
     * while null the members row ignores taps.
     */
    private String members;
    private TextView txt_clan_name, txt_clan_tag, txt_clan_level, txt_clan_type, txt_clan_war_frequency;
    private TextView txt_clan_country, txt_avg_level, txt_members, txt_world_rank, txt_world_rank_progress;
    private TextView txt_country_rank, txt_country_rank_progress,txt_country_name_content;
    private TextView txt_war_wins,txt_war_losses,txt_war_ties,txt_war_wins_ratio,txt_current_win_streak,txt_best_win_streak;
    private LineChart chart_trophies,chart_win_streak,chart_members;
    private LinearLayout linear_members;
    private AdView mAdView;
    /**
     * Starts with the title "Clan", which a successful load replaces with the clan name.
     */
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Analytics tracker used to send one screen view per successful load.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan);

        // Obtain the shared Tracker instance.

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast requires the application object to be an AnalyticsApplication, otherwise it
        // throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        setSupportActionBar(toolbar);

        // setSupportActionBar just above is what makes getSupportActionBar return this toolbar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Clan");
        // A transparent expanded title hides the name over the image, so it only shows in white
        // once the toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        spinner = (LinearLayout) findViewById(R.id.progressBar_clan);
        imgClan = (ImageView) findViewById(R.id.img_clan);
        txt_clan_name = (TextView) findViewById(R.id.txt_clan_name);
        txt_clan_tag = (TextView) findViewById(R.id.txt_clan_tag);
        txt_clan_level = (TextView) findViewById(R.id.txt_clan_level);
        txt_clan_country = (TextView) findViewById(R.id.txt_clan_country);
        txt_clan_type = (TextView) findViewById(R.id.txt_clan_type);
        txt_clan_war_frequency = (TextView) findViewById(R.id.txt_clan_war_frequency);
        txt_avg_level = (TextView) findViewById(R.id.txt_avg_level);
        linear_members = (LinearLayout) findViewById(R.id.linear_members);
        txt_members = (TextView) findViewById(R.id.txt_members);
        txt_world_rank = (TextView) findViewById(R.id.txt_world_rank);
        txt_world_rank_progress = (TextView) findViewById(R.id.txt_world_rank_progress);
        txt_country_name_content = (TextView) findViewById(R.id.txt_country_name_content);
        txt_country_rank = (TextView) findViewById(R.id.txt_country_rank);
        txt_country_rank_progress = (TextView) findViewById(R.id.txt_country_rank_progress);
        txt_war_wins = (TextView) findViewById(R.id.txt_war_wins_content);
        txt_war_losses = (TextView) findViewById(R.id.txt_war_losses_content);
        txt_war_ties = (TextView) findViewById(R.id.txt_war_ties_content);
        txt_war_wins_ratio = (TextView) findViewById(R.id.txt_war_wins_ratio_content);
        txt_current_win_streak = (TextView) findViewById(R.id.txt_current_win_streak);
        txt_best_win_streak = (TextView) findViewById(R.id.txt_best_win_streak);
        chart_trophies = (LineChart) findViewById(R.id.chart_trophies);
        chart_win_streak = (LineChart) findViewById(R.id.chart_war_win_streak);
        chart_members = (LineChart) findViewById(R.id.chart_members);


        // read the supplied URL from the extras
        Bundle b = getIntent().getExtras();
        // With no extras at all, only the link handling below can start a load.
        if (b != null) {
            clanurl = b.getString("clan_href");
            imgClan = (ImageView) findViewById(R.id.img_clan);
            txt_clan_name = (TextView) findViewById(R.id.txt_clan_name);
            txt_clan_tag = (TextView) findViewById(R.id.txt_clan_tag);
            txt_clan_level = (TextView) findViewById(R.id.txt_clan_level);
            // A missing "clan_href" extra starts no task here, leaving the spinner hidden unless a
            // link is handled next.
            if (clanurl != null) {
                // We have a clan URL, so start a new AsyncTask
                new CoRGetClan(clanurl).execute();
            }
        }
        // Handle app link if needed
        onNewIntent(getIntent());

        // The row does nothing until a load has filled members.
        linear_members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (members!=null) {
                // start a new intent and pass the members JSON with it
                  Intent intent = new Intent(ClanActivity.this, MemberActivity.class);
                  Bundle b = new Bundle();
                  b.putString("json_members", members);
                  intent.putExtras(b);
                  startActivity(intent);
                 }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called directly from onCreate with the launch intent, so a link that opened the activity
        // is handled there too.
        String action = intent.getAction();
        String data = intent.getDataString();
        // Only a VIEW action carrying a data string starts a load; other intents are ignored.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The share item sends clanurl, so a clan opened from a link shares that link.
            clanurl = data;
            // Start a new asynctask
            new CoRGetClan(data).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clan, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);
        // The share item's action provider is expected to be a support ShareActionProvider, as the
        // cast requires.
        provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);


        Intent myShareIntent = new Intent(Intent.ACTION_SEND);
        myShareIntent.setType("text/plain");
        // The text uses clanurl as it is when the menu is built; a null link is appended as the
        // text "null".
        myShareIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "See the rank and statistics from Clash of Clans for this clan : "
                                + clanurl);
        provider.setShareIntent(myShareIntent);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void doShare() {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This ID represents the Home or Up button.
        int id = item.getItemId();
        // The home or up arrow goes back and then finishes, so this screen is not left on the
        // stack.
        if (id == android.R.id.home) {
            super.onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one clan: onPreExecute shows the spinner, doInBackground does the network call off the
     * UI thread, and onPostExecute fills the views on the UI thread.
     */
    private class CoRGetClan extends AsyncTask<Void, Integer, Void> {

        /**
         * Link passed to CorManager.GetClan.
         */
        String url;

        public CoRGetClan(String clanUrl) {
            this.url = clanUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Assigns the activity field directly, so onPostExecute reads whatever this call
                // stored.
                mClan = CorManager.GetClan(this.url);
            } catch (IOException e) {
                // Only IOException is caught; mClan keeps its earlier value and onPostExecute then
                // decides what to show.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A clan without a name counts as a failed load and falls through to the toast and
            // finish below.
            if (mClan!=null && mClan.getClan_name() != null) {
                // Populate the views with the clan information
                Picasso.with(ClanActivity.this).load(mClan.getClan_img()).fit().centerCrop().into(imgClan);
                txt_clan_name.setText(mClan.getClan_name());
                collapsingToolbarLayout.setTitle(mClan.getClan_name());
                txt_clan_tag.setText(mClan.getClan_tag());
                txt_clan_level.setText("LVL " + mClan.getClan_level().toString());
                txt_clan_country.setText(mClan.getClan_country());
                txt_clan_type.setText("Type " + mClan.getClan_type());
                txt_clan_war_frequency.setText("War Frequency " + mClan.getClan_war_frequency());
                txt_avg_level.setText(mClan.getClan_avg_level());
                txt_members.setText(mClan.getClan_members().toString());
                // rank strings look like "5th (-325)": rank, then the progress in parentheses
                if (mClan.getClan_global_rank().contains("(")) {
                    // Splitting "5th (-325)" on "(" gives "5th " and "-325)"; the trim gives "5th"
                    // and dropping the last character removes the ")" to leave "-325".
                    String[] separatedWorldrank = mClan.getClan_global_rank().split("\\(");
                    separatedWorldrank[0] = separatedWorldrank[0].trim();
                    separatedWorldrank[1] = separatedWorldrank[1].substring(0, separatedWorldrank[1].length() - 1);
                    separatedWorldrank[1] = separatedWorldrank[1].trim();
                    txt_world_rank.setText(separatedWorldrank[0]);
                    String worldrankprogress = separatedWorldrank[1];
                    // The first character picks the style: "+" shows the value in green with an up
                    // arrow, "-" in red with a down arrow, and anything else shows "=" in orange
                    // with a flat arrow.
                    if (worldrankprogress.substring(0, 1).equals("+")) {
                        txt_world_rank_progress.setText(worldrankprogress);
                        txt_world_rank_progress.setTextColor(getResources().getColor(R.color.greenCor));

                        // Passing 0 for the other three positions leaves only a left icon.
                        txt_world_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_up, 0,0,0);
                    } else if (worldrankprogress.substring(0, 1).equals("-")) {
                        txt_world_rank_progress.setText(worldrankprogress);
                        txt_world_rank_progress.setTextColor(getResources().getColor(R.color.redCor));
                        txt_world_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_down, 0,0,0);
                    } else {
                        txt_world_rank_progress.setText("=");
                        txt_world_rank_progress.setTextColor(getResources().getColor(R.color.orangeCor));
                        txt_world_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_flat, 0,0,0);
                    }
                } else {
                    // no progress in parentheses, so write the rank as it is.
                    txt_world_rank.setText(mClan.getClan_global_rank());
                    txt_world_rank_progress.setText("-");
                }
                // Country rank is parsed the same way as the world rank above, as in "12th (+3)"
                // giving "12th" and "+3".
                if (mClan.getClan_country_rank().contains("(")) {
                    String[] separatedCountryrank = mClan.getClan_country_rank().split("\\(");
                    separatedCountryrank[0] = separatedCountryrank[0].trim();
                    separatedCountryrank[1] = separatedCountryrank[1].substring(0, separatedCountryrank[1].length() - 1);
                    separatedCountryrank[1] = separatedCountryrank[1].trim();
                    // The country name view is filled only when the country rank carries a
                    // progress part.
                    txt_country_name_content.setText(mClan.getClan_country());
                    txt_country_rank.setText(separatedCountryrank[0]);
                    String countryrankprogress = separatedCountryrank[1];
                    if (countryrankprogress.substring(0, 1).equals("+")) {
                        txt_country_rank_progress.setText(countryrankprogress);
                        txt_country_rank_progress.setTextColor(getResources().getColor(R.color.greenCor));
                        txt_country_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_up, 0,0,0);
                    } else if (countryrankprogress.substring(0, 1).equals("-")) {
                        txt_country_rank_progress.setText(countryrankprogress);
                        txt_country_rank_progress.setTextColor(getResources().getColor(R.color.redCor));
                        txt_country_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_down, 0,0,0);
                    } else {
                        txt_country_rank_progress.setText("=");
                        txt_country_rank_progress.setTextColor(getResources().getColor(R.color.orangeCor));
                        txt_country_rank_progress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_flat, 0,0,0);
                    }
                } else {
                    // Without parentheses the rank text is shown whole and the progress shows "-".
                    txt_country_rank.setText(mClan.getClan_country_rank());
                    txt_country_rank_progress.setText("-");
                }
                txt_current_win_streak.setText(mClan.getClan_war_win_streak_current());
                txt_best_win_streak.setText(mClan.getClan_war_win_streak_best());
                txt_war_wins_ratio.setText("Wins " + mClan.getClan_war_wins_ratio());
                txt_war_wins.setText(mClan.getClan_war_wins().toString());
                txt_war_losses.setText(mClan.getClan_war_losses());
                txt_war_ties.setText(mClan.getClan_war_ties());
                // These are JSON keys of each element in a stats "data" array.
                final String TAG_DATE = "date";
                final String TAG_MEMBERS = "members";
                final String TAG_TROPHIES = "points";
                // Trophies and win streak both read the "points" key, each from its own stats
                // object.
                final String TAG_WIN_STREAK = "points";

                // The win-streak and members charts are built inside this block too, so none of
                // the three charts is drawn when trophies stats are null.
                if (mClan.getStats_trophies() != null) {
                    JSONObject jsonObj = mClan.getStats_trophies();
                    try {
                        ArrayList<Entry> entries = new ArrayList<>();
                        ArrayList<String> labels = new ArrayList<String>();
                        // Getting JSON Array node
                        JSONArray data = jsonObj.getJSONArray("data");
                        // looping through All data
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject m = data.getJSONObject(i);
                            entries.add(new Entry(m.getInt(TAG_TROPHIES), i));
                            labels.add(m.getString(TAG_DATE));
                        }

                        LineDataSet dataset = new LineDataSet(entries, "Points");
                        // Only the trophies line is drawn as a smooth cubic curve; the other two
                        // charts use straight segments.
                        dataset.setDrawCubic(true);
                        dataset.setDrawFilled(true);
                        dataset.setFillColor(getResources().getColor(R.color.orangeCor));
                        dataset.setColor(getResources().getColor(R.color.orangeCor));
                        // The labels list supplies the x-axis text and must have one item per
                        // entry index.
                        LineData chartdata = new LineData(labels, dataset);
                        chart_trophies.setDescription("Trophies");
                        // Auto scaling fits the y-axis to the values in view, so a narrow trophy
                        // range is not flattened.
                        chart_trophies.setAutoScaleMinMaxEnabled(true);
                        chart_trophies.setData(chartdata);
                        // invalidate redraws the chart with the new data.
                        chart_trophies.invalidate(); // refresh
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Win-streak values come from its own stats object but under the same "points"
                    // key as trophies.
                    jsonObj = mClan.getStats_win_streak();
                    try {
                        ArrayList<Entry> entries = new ArrayList<>();
                        ArrayList<String> labels = new ArrayList<String>();
                        // Getting JSON Array node
                        JSONArray data = jsonObj.getJSONArray("data");
                        // looping through All data
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject m = data.getJSONObject(i);
                            entries.add(new Entry(m.getInt(TAG_WIN_STREAK), i));
                            labels.add(m.getString(TAG_DATE));
                        }

                        LineDataSet dataset = new LineDataSet(entries, "Win Streak");
                        // Filled area in violet, set to match the line color.
                        dataset.setDrawFilled(true);
                        dataset.setFillColor(getResources().getColor(R.color.violetCor));
                        dataset.setColor(getResources().getColor(R.color.violetCor));
                        LineData chartdata = new LineData(labels, dataset);
                        chart_win_streak.setDescription("Win Streak");
                        chart_win_streak.setData(chartdata);
                        chart_win_streak.invalidate(); // refresh
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Member counts over time, read from the "members" key of each element.
                    jsonObj = mClan.getStats_members();
                    try {
                        ArrayList<Entry> entries = new ArrayList<>();
                        ArrayList<String> labels = new ArrayList<String>();
                        // Getting JSON Array node
                        JSONArray data = jsonObj.getJSONArray("data");
                        // looping through All data
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject m = data.getJSONObject(i);
                            entries.add(new Entry(m.getInt(TAG_MEMBERS), i));
                            labels.add(m.getString(TAG_DATE));
                        }

                        LineDataSet dataset = new LineDataSet(entries, "Members");
                        dataset.setDrawFilled(true);
                        // Filled area and line share the green color.
                        dataset.setFillColor(getResources().getColor(R.color.greenCor));
                        dataset.setColor(getResources().getColor(R.color.greenCor));
                        LineData chartdata = new LineData(labels, dataset);
                        chart_members.setDescription("Members");
                        chart_members.setData(chartdata);
                        chart_members.invalidate(); // refresh
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (mClan != null) {
                    // The screen name includes the clan name, so each clan is reported as its own
                    // screen.
                    mTracker.setScreenName("Clan " + mClan.getClan_name());
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }

                // A null or empty member list leaves members unchanged, so the row stays inactive.
                if (mClan.getMembers()!=null && mClan.getMembers().size()>0) {
                    Gson gson = new Gson();
                    // Gson serializes the list to a JSON string, which can be passed as a Bundle
                    // extra.
                    members = gson.toJson(mClan.getMembers());
                }

                // The spinner is hidden on both branches, once all views have been filled.
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.GONE);
                // The application context is used for the toast because this activity finishes
                // right after showing it.
                Toast.makeText(getApplicationContext(), "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...", Toast.LENGTH_LONG).show();
                // Closing the activity returns the user to the previous screen instead of leaving
                // empty views.
                ClanActivity.this.finish();
            }
        }
    }

}
