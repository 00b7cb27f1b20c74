/*
 * Shows a scrollable list of members read from a JSON array string in the launching Intent's
 * extras under "json_members". onCreate first attaches an empty adapter. It then parses each array
 * element into a Member and swaps in a new MyAdapter over the parsed list once every element has
 * been read. MyAdapter inflates one row per member and has MyViewHolder bind it, filling text
 * views and loading the league image with Picasso. Row clicks pass through the holder's
 * IMyViewHolderClicks listener, which this screen leaves empty, and the toolbar's up button goes
 * back.
 */
package com.minono;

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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends AppCompatActivity {

    /**
     * Set once the JSON array text parses; if a later element fails, it keeps the members read so
     * far, but they are never shown.
     */
    private ArrayList<Member> members;
    private RecyclerView recyclerView;
    /**
     * Raw JSON text from the extras, used only as the parser's input.
     */
    private String json_string_members;

    /**
     * Sets up the toolbar, logs a screen view, then fills the list from the extras; without extras
     * the list stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The screen-view hit is sent each time onCreate runs, including when the activity is
        // recreated.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Members");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_members);
        recyclerView.setLayoutManager( new LinearLayoutManager(this));
        // An empty adapter is attached first, so the list has an adapter even when no extras
        // arrive or parsing fails.
        recyclerView.setAdapter(new MyAdapter(new ArrayList<Member>()));

        Bundle b = getIntent().getExtras();
        if(b != null) {
            json_string_members = b.getString( "json_members");
            try {
                // Any JSONException (a malformed array, a missing key or a wrong type) or a ratio
                // that is not a number ends the loop before the adapter is replaced, so a partial
                // list is never shown.
                JSONArray jmembers = new JSONArray(json_string_members);
                // A fresh list filled in array order, so row positions match the JSON indices.
                members = new ArrayList<Member>();
                for (int i=0, count = jmembers.length(); i< count; i++)
                {
                    // Each element needs every key read below; one absent key stops the whole
                    // parse.
                    Member mMember = new Member();
                    JSONObject m = jmembers.getJSONObject(i);
                    mMember.setMember_name( m.getString("member_name"));
                    mMember.setMember_league( m.getString("member_league"));
                    mMember.setMember_league_img( m.getString("member_league_img"));
                    mMember.setMember_level( m.getInt("member_level"));
                    mMember.setMember_rank( m.getInt("member_rank"));
                    mMember.setMember_role( m.getString("member_role"));
                    mMember.setMember_troop_donated( m.getInt("member_troop_donated"));
                    mMember.setMember_troop_received( m.getInt("member_troop_received"));
                    // The ratio is read as a string and then parsed, so "1.5" becomes 1.5f. A
                    // non-numeric string throws NumberFormatException, caught below.
                    mMember.setMember_troop_ratio( Float.parseFloat(m.getString("member_troop_ratio")));
                    mMember.setMember_trophies( m.getInt("member_trophies"));
                    members.add(mMember);
                }
                if (members != null)
                {
                    // Swapping in a new adapter shows the complete list in one step instead of
                    // adding rows one by one.
                    recyclerView.setAdapter( new MyAdapter(members));
                }

            } catch (JSONException | NumberFormatException e) {
                // Failures are only logged; the empty adapter stays, so the screen shows no rows.
                e.printStackTrace();
            }
        }
    }

    /**
     * The toolbar up button goes back and finishes this activity; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //the home (up) button goes back
        if (id == android.R.id.home)
        {
            super.onBackPressed();
            finish();

            // Returning true marks the item as handled.
            return true;
        }
        //if we dont get home as action bar item, let the
        //super class handle the request
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding does not search the view tree
     * again, and keeps the bound member for clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView textView_member_name;
        private TextView textView_member_role;
        private TextView textView_member_level;
        private ImageView imageView;
        private TextView textView_member_trophies;
        private TextView textView_member_rank;
        private TextView textView_member_troop_donated;
        private TextView textView_member_troop_received;
        /**
         * Null until the first bind, which keeps clicks from firing before a member is shown.
         */
        private Member mMember;

        /**
         * Receives row clicks; supplied by the adapter when it creates the holder.
         */
        public IMyViewHolderClicks mListener;

        public MyViewHolder (View itemView, IMyViewHolderClicks listener)
        {
            super(itemView);

            mListener = listener;
            textView_member_name = (TextView) itemView.findViewById(R.id.txt_member_name);
            textView_member_role = (TextView) itemView.findViewById(R.id.txt_member_role);
            textView_member_level = (TextView) itemView.findViewById(R.id.txt_member_level);

            imageView = (ImageView) itemView.findViewById(R.id.image_member);

            textView_member_trophies = (TextView) itemView.findViewById(R.id.txt_member_trophies);
            textView_member_rank = (TextView) itemView.findViewById(R.id.txt_member_rank);
            textView_member_troop_donated = (TextView) itemView.findViewById(R.id.txt_troop_donated);
            textView_member_troop_received = (TextView) itemView.findViewById(R.id.txt_troop_received);

            itemView.setOnClickListener(this);
        }

        /**
         * Called for each position the adapter binds; holders are reused, so every view, image
         * included, must be overwritten here.
         */
        public void bind (Member member)
        {
            mMember = member;

            textView_member_name.setText( member.getMember_name());
            textView_member_role.setText(member.getMember_role());
            // The numeric getters return objects, so toString turns them into text; an int passed
            // to setText would be read as a string resource id.
            textView_member_level.setText(member.getMember_level().toString());
            textView_member_trophies.setText(member.getMember_trophies().toString());
            textView_member_troop_received.setText(member.getMember_troop_received().toString());
            textView_member_troop_donated.setText(member.getMember_troop_donated().toString());
            textView_member_rank.setText(member.getMember_rank().toString());

            // fit waits until the ImageView has a size, then scales the image to fill it, and
            // centerCrop trims the overflow; a new load into the same view replaces the previous
            // one, which matters when a recycled row is rebound.
            Picasso.with(imageView.getContext())
                    .load(member.getMember_league_img())
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Forwards the click with the position from the last layout and the bound member.
         */
        @Override
        public void onClick(View v) {
            if (v != null) {
                if (mMember != null) {
                        // Proces listener
                    mListener.onMemberClick(v, getLayoutPosition(), mMember);
                }
            }
        }

        public interface IMyViewHolderClicks {
            void onMemberClick(View caller, Integer getPosition, Member member);
        }
    }

    /**
     * An inner class that keeps the given list as its data.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<Member> mDataset;

        /**
         * Inserts at position and notifies only that row; position must lie from 0 to the current
         * size.
         */
        public void add(int position, Member item) {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Removes the first member that equals item and notifies that single position.
         */
        public void remove(Member item) {
            int position = mDataset.indexOf(item);
            mDataset.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Keeps the caller's list itself rather than a copy, so changes made through add and
         * remove show in the rows.
         */
        public MyAdapter(ArrayList<Member> myDataset)
        {
            mDataset = myDataset;
        }

        /**
         * Inflates with the parent for layout parameters but does not attach, since RecyclerView
         * attaches rows itself.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_member, parent, false);

            MyViewHolder vh = new MyViewHolder(v, new MyViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onMemberClick(View caller, Integer getPosition, Member member) {
                    // Clicking a member does nothing
                }
            });

            return vh;
        }

        /**
         * position indexes straight into the list, which matches because getItemCount reports the
         * same list's size.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Get the current value
            final Member itemMember = mDataset.get(position);
            // Binding the view with the current value
            holder.bind(itemMember);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

    }
}
