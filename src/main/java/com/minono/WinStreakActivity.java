/*
 * Shows a list of clans fetched by CorManager.GetLadderWinStreak, each row with the clan's global
 * and country ranks, name, tag, current war win streak and image. onCreate logs a screen view,
 * sets up the toolbar with an up arrow, installs an empty adapter and starts a background task for
 * the fetch. When the task finishes on the main thread, it either swaps in an adapter over the
 * fetched list or shows a toast and closes the screen. Tapping a row opens ClanActivity with that
 * clan's href.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class WinStreakActivity extends AppCompatActivity {

    private LinearLayout spinner;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_streak);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Win Streack Ladder");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (LinearLayout) findViewById(R.id.progressBarMain);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_win_streak);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty adapter gives the list something to lay out while the fetch runs; it is later
        // replaced, not filled.
        recyclerView.setAdapter(new MyAdapter(new ArrayList<Clan>()));

        // The task touches spinner and recyclerView, so it is started only after both have been
        // looked up.
        new CoRLadderWinStreak().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        // The up arrow runs the default back handling and then finish(); any other item goes to
        // the superclass, whose result is returned.
        if (id == android.R.id.home) {
            super.onBackPressed();
            this.finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Works directly on the list it is given, so add and remove change that list and notify only
     * the affected position.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<Clan> mDataset;

        public void add(int position, Clan item) {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * The item must be in the list, since the index from indexOf is used as is.
         */
        public void remove(Clan item) {
            int position = mDataset.indexOf(item);
            mDataset.remove(position);
            notifyItemRemoved(position);
        }

        public MyAdapter(ArrayList<Clan> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ladder_winstreak, parent, false);
            // Each holder gets its own listener, which puts the clan's href under the key
            // "clan_href" for ClanActivity.
            MyViewHolder vh = new MyViewHolder(v, new MyViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClanClick(View caller, Integer getPosition, Clan clan) {
                    Intent intent = new Intent(WinStreakActivity.this, ClanActivity.class);

                    Bundle b = new Bundle();
                    b.putString("clan_href", clan.getClan_href());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Clan itemClan = mDataset.get(position);
            holder.bind(itemClan);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Being static, the holder keeps no reference to the activity; clicks reach it only through
     * mListener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView_clan_tag;
        private TextView textView_clan_globalrank;
        private TextView textView_clan_countryrank;
        private TextView textView_clan_name;
        private TextView textView_clan_win_streak;

        private Clan mClan;

        public static interface IMyViewHolderClicks {
            public void onClanClick(View caller, Integer getPosition, Clan clan);
        }

        public IMyViewHolderClicks mListener;

        public MyViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            textView_clan_globalrank = (TextView) itemView.findViewById(R.id.text_clan_globalrank);
            textView_clan_countryrank = (TextView) itemView.findViewById(R.id.text_clan_country_rank);
            imageView = (ImageView) itemView.findViewById(R.id.image_clan);
            textView_clan_name = (TextView) itemView.findViewById(R.id.text_clan_name);
            textView_clan_win_streak = (TextView) itemView.findViewById(R.id.text_clan_win_streak);
            textView_clan_tag = (TextView) itemView.findViewById(R.id.text_clan_tag);

            itemView.setOnClickListener(this);
        }

        /**
         * The clan is kept so onClick can pass it on. The win streak goes through String.valueOf
         * so setText gets text, not a number that setText(int) would read as a resource id.
         */
        public void bind(Clan clan) {
            mClan = clan;
            textView_clan_globalrank.setText(clan.getClan_global_rank());
            textView_clan_countryrank.setText(clan.getClan_country_rank());
            textView_clan_name.setText(clan.getClan_name());
            textView_clan_win_streak.setText(String.valueOf(clan.getClan_war_win_streak_current()));
            textView_clan_tag.setText(clan.getClan_tag());
            // Picasso loads the image off the main thread; fit() scales to the view's measured
            // size and centerCrop() fills it.
            Picasso.with(imageView.getContext()).load(clan.getClan_img()).fit().centerCrop().into(imageView);
        }

        @Override
        public void onClick(View v) {
            // mClan is null until bind has run, so a tap on an unbound row is ignored;
            // getLayoutPosition reports the row's current place in the layout.
            if (v != null && mClan != null)
                mListener.onClanClick(v, getLayoutPosition(), mClan);
        }
    }

    /**
     * The result is kept in the clans field because the task's Void result type carries nothing to
     * onPostExecute.
     */
    private class CoRLadderWinStreak extends AsyncTask<Void, Integer, Void> {
        ArrayList<Clan> clans;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On an IOException the stack trace is printed and nothing is assigned.
                clans = CorManager.GetLadderWinStreak();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView_win_streak);
            if (clans != null) {
                recyclerView.setAdapter(new MyAdapter(clans));
                spinner.setVisibility(View.GONE);
            } else {
                // clans stays null when loading the ladder failed
                Toast.makeText(getApplicationContext(), "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...", Toast.LENGTH_LONG).show();
                spinner.setVisibility(View.GONE);
                // Closing the screen returns the user to the previous activity instead of leaving
                // an empty list.
                WinStreakActivity.this.finish();
            }
        }
    }

    /**
     * Adds nothing beyond the default start behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
