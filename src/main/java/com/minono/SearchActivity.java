/*
 * Lets the user search clans by name, lists the matches, and opens ClanActivity for the one
 * tapped. A search runs on launch when the extras carry "searchvalue", and again on each button
 * press. Each run is a CoRSearch task: it shows the progress layout and calls
 * CorManager.PostSearch on a background thread. Back on the main thread it either installs a new
 * MyAdapter over the results or shows a toast and closes the screen. MyViewHolder binds each
 * Clan's rank, name, trophies, tag and image, and the adapter's click listener passes the clan's
 * href to ClanActivity in the extras.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    /**
     * Progress layout, visible while a search task runs and hidden when it ends.
     */
    private LinearLayout spinner;
    private RecyclerView recyclerView;
    private EditText editTextSearch;

    /**
     * Logs the screen view, then wires the toolbar, the search field, the button and the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Recherche");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        spinner = (LinearLayout)findViewById(R.id.progressBar1);
        editTextSearch = (EditText)findViewById(R.id.search);
        Button btn = (Button)findViewById(R.id.button);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_search);
        recyclerView.setLayoutManager( new LinearLayoutManager(this));
        // No adapter is set until the first search returns, so the list starts blank.
        recyclerView.setAdapter(null);

        Bundle b = getIntent().getExtras();
        if(b != null) {
            editTextSearch.setText(b.getString( "searchvalue"));
            // The extra goes into the field first, so the launch search uses the same text the
            // user sees and can edit.
            new CoRSearch(editTextSearch.getText().toString()).execute();
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a new task with the field's current text.
                new CoRSearch(editTextSearch.getText().toString()).execute();
            }
        });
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
     * Only defers to the superclass; back behaves as by default.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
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
     * Caches one clan row's views and keeps the bound clan for clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView textView_clan_globalrank;
        private ImageView imageView;
        private TextView textView_clan_tag;
        private TextView textView_clan_name;
        private TextView textView_clan_trophies;
        /**
         * Null until bind runs, so a click before then is ignored.
         */
        private Clan mClan;

        public IMyViewHolderClicks mListener;

        public MyViewHolder (View itemView, IMyViewHolderClicks listener)
        {
            super(itemView);

            mListener = listener;
            textView_clan_globalrank = (TextView) itemView.findViewById(R.id.text_clan_globalrank);

            imageView = (ImageView) itemView.findViewById(R.id.image_clan);

            textView_clan_name = (TextView) itemView.findViewById(R.id.text_clan_name);
            textView_clan_trophies = (TextView) itemView.findViewById(R.id.text_clan_trophies);
            textView_clan_tag = (TextView) itemView.findViewById(R.id.text_clan_tag);

            itemView.setOnClickListener(this);
        }

        /**
         * Holders are reused, so every view is overwritten on each bind.
         */
        public void bind (Clan clan)
        {
            mClan = clan;

            textView_clan_globalrank.setText( clan.getClan_global_rank());
            textView_clan_name.setText(clan.getClan_name());
            textView_clan_trophies.setText(clan.getClan_trophies());
            textView_clan_tag.setText(clan.getClan_tag());

            // Scales the clan image to fill the view once it has a size, cropping the overflow.
            Picasso.with(imageView.getContext())
                    .load(clan.getClan_img())
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Passes the click, the position from the last layout and the bound clan to the listener.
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
     * An inner class, so its listener can start activities from SearchActivity.this; it shows the
     * list it was given.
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
                    .inflate(R.layout.item_search, parent, false);

            // Each holder's listener opens ClanActivity and passes the tapped clan's href under
            // "clan_href".
            MyViewHolder vh = new MyViewHolder(v, new MyViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClanClick(View caller, Integer getPosition, Clan clan) {
                    // When we click on an item, open the clan page

                    Intent intent = new Intent( SearchActivity.this, ClanActivity.class );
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
     * One search run; onPreExecute and onPostExecute run on the main thread, and doInBackground
     * runs on a worker thread between them.
     */
    private class CoRSearch extends AsyncTask<Void, Integer, Void> {
        String clanName;
        /**
         * Stays null when PostSearch throws IOException or returns null, and that null selects the
         * failure branch.
         */
        ArrayList<Clan> clans;

        public CoRSearch(String clanName){
            this.clanName = clanName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility( View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                    clans = CorManager.PostSearch(clanName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView_search);

            // An empty but non-null result still counts as success and shows an empty list.
            if (clans != null) {
                recyclerView.setAdapter( new MyAdapter( clans ) );

                spinner.setVisibility( View.GONE);

            } else {
                Toast.makeText( getApplicationContext(), "Unable to connect to the server.\nCheck your internet connection or if CoR isn't in maintenance...", Toast.LENGTH_LONG ).show();
                spinner.setVisibility( View.GONE);
                // On failure the screen closes after the toast, returning to the previous
                // activity.
                finish();
            }
        }
    }
}
