/*
 * Loads the war-wins ladder once when the screen opens and lists each clan's global and country
 * rank, name, war-win count, tag and image. onCreate attaches an empty adapter and starts a
 * CoRLadderWarWins task. The task shows the progress layout and calls CorManager.GetLadderWarWins
 * on a background thread. Back on the main thread, it replaces the adapter with one over the
 * returned clans, or shows a toast and closes the screen. Tapping a row logs the clan's href and
 * opens ClanActivity with it in the extras.
 */
package com.minono;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class WarWinsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Progress layout shown while the ladder loads.
     */
    private LinearLayout spinner;

    /**
     * Sets up the toolbar and screen-view hit, attaches an empty list, then starts the single
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_wins);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("War Wins Ladders");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        spinner = (LinearLayout)findViewById(R.id.progressBarMain);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_war_wins);
        recyclerView.setLayoutManager( new LinearLayoutManager(this));
        // An empty adapter lets the list lay out before the data arrives.
        recyclerView.setAdapter(new MyAdapter(new ArrayList<Clan>()));

        // The load starts only here, so it runs once per onCreate.
        new CoRLadderWarWins().execute();
    }

    /**
     * The up button goes back and finishes this screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //the home (up) button goes back
        if (id == android.R.id.home)
        {
            super.onBackPressed();
            finish();

            return true;
        }
        //if we dont get home as action bar item, let the
        //super class handle the request
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Caches one ladder row's views and keeps the bound clan for clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView textView_clan_globalrank;
        private TextView textView_clan_countryrank;
        private ImageView imageView;
        private TextView textView_clan_tag;
        private TextView textView_clan_name;
        private TextView textView_clan_war_wins;
        /**
         * Null until bind, which keeps early clicks from reaching the listener.
         */
        private Clan mClan;

        public IMyViewHolderClicks mListener;

        public MyViewHolder (View itemView, IMyViewHolderClicks listener)
        {
            super(itemView);

            mListener = listener;
            textView_clan_globalrank = (TextView) itemView.findViewById(R.id.text_clan_globalrank);
            textView_clan_countryrank = (TextView) itemView.findViewById(R.id.text_clan_country_rank);

            imageView = (ImageView) itemView.findViewById(R.id.image_clan);

            textView_clan_name = (TextView) itemView.findViewById(R.id.text_clan_name);
            textView_clan_war_wins = (TextView) itemView.findViewById(R.id.text_clan_war_wins);
            textView_clan_tag = (TextView) itemView.findViewById(R.id.text_clan_tag);

            itemView.setOnClickListener(this);
        }

        /**
         * Overwrites every view, since holders are recycled between positions.
         */
        public void bind (Clan clan)
        {
            mClan = clan;

            textView_clan_globalrank.setText( clan.getClan_global_rank());
            textView_clan_countryrank.setText( clan.getClan_country_rank());
            textView_clan_name.setText(clan.getClan_name());
            // String.valueOf turns the win count into text before it reaches setText.
            textView_clan_war_wins.setText(String.valueOf(clan.getClan_war_wins()));
            textView_clan_tag.setText(clan.getClan_tag());

            // Fills the view with the clan image, cropping what overflows once the view has a
            // size.
            Picasso.with(imageView.getContext())
                    .load(clan.getClan_img())
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Reports the click with the position from the last layout and the bound clan.
         */
        @Override
        public void onClick(View v) {
            if (v != null) {
                if (mClan != null) {
                        // Proces listener
                    mListener.onClanClick(v, getLayoutPosition(), mClan);
                }
            }
        }

        public interface IMyViewHolderClicks {
            void onClanClick(View caller, Integer getPosition, Clan clan);
        }
    }

    /**
     * An inner class, so its listener can start activities from WarWinsActivity.this.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<Clan> mDataset;

        public void add(int position, Clan item) {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(Clan item) {
            int position = mDataset.indexOf(item);
            mDataset.remove(position);
            notifyItemRemoved(position);
        }

        public MyAdapter(ArrayList<Clan> myDataset)
        {
            mDataset = myDataset;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ladder_warwins, parent, false);

            // Each holder's listener logs the href and then opens ClanActivity with it under
            // "clan_href".
            MyViewHolder vh = new MyViewHolder(v, new MyViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClanClick(View caller, Integer getPosition, Clan clan) {
                    // When we click on an item, open the clan page

                    Log.d("COR", "Search item clicked " + clan.getClan_href());
                    Intent intent = new Intent( WarWinsActivity.this, ClanActivity.class );
                    Bundle b = new Bundle();
                    b.putString("clan_href", clan.getClan_href());
                    intent.putExtras( b );
                    startActivity( intent );
                }
            });

            return vh;
        }

        /**
         * Binds the clan at position; the list's size sets the row count.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Get the current value
            final Clan itemClan = mDataset.get(position);
            // Binding the view with the current value
            holder.bind(itemClan);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

    }

    /**
     * One ladder load: the spinner is shown on the main thread, the fetch runs on a worker thread,
     * and the result is applied back on the main thread.
     */
    private class CoRLadderWarWins extends AsyncTask<Void, Integer, Void> {
        /**
         * Stays null when GetLadderWarWins throws IOException or returns null, which selects the
         * failure branch.
         */
        ArrayList<Clan> clans;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility( View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                clans = CorManager.GetLadderWarWins();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView_war_wins);

            // A non-null list, even an empty one, replaces the placeholder adapter.
            if (clans != null)
            {
                recyclerView.setAdapter( new MyAdapter( clans ) );
                spinner.setVisibility( View.GONE);
            }
            else{
                Toast.makeText( getApplicationContext(), "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...", Toast.LENGTH_LONG ).show();
                spinner.setVisibility( View.GONE);
                // The screen closes after the toast, returning to the previous activity.
                finish();
            }
        }
    }
}
