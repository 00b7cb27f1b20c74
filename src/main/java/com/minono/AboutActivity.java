/*
 * Shows a static information screen: it fills four text views from string resources parsed as
 * HTML, reports one screen view to the analytics tracker held by the application object, and wires
 * two buttons and two image buttons so that each opens one fixed web address through goToUrl. The
 * toolbar stands in for the action bar and shows an up arrow, and onOptionsItemSelected closes the
 * screen when that arrow is tapped.
 */
package com.minono;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutActivity extends AppCompatActivity
{
    public AboutActivity ()
    {

    }

    /**
     * setContentView must run before every findViewById call below, because the views only exist
     * once the layout is inflated. The toolbar is registered before getSupportActionBar is called,
     * so that call returns this toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The cast only succeeds if the running application object is an AnalyticsApplication; any
        // other type throws ClassCastException here.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The name is set on the tracker before the hit is built, so the screen view carries it;
        // the name stays on the tracker for later hits sent through it.
        mTracker.setScreenName("About Us");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        TextView txt_description = (TextView) findViewById(R.id.txt_label_description);
        // Html.fromHtml turns markup inside the resource text into styled spans; passing the raw
        // string to setText would show the tags as plain text.
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.txt_label_description));
        txt_description.setText(spanned);

        TextView txt_contact_us = (TextView) findViewById(R.id.txt_contact_us);
        Spanned spanned_contact_us = Html.fromHtml(getResources().getString(R.string.txt_contact_us));
        txt_contact_us.setText(spanned_contact_us);

        TextView txt_follow_us = (TextView) findViewById(R.id.txt_follow_us);
        Spanned spanned_follow_us = Html.fromHtml(getResources().getString(R.string.txt_follow_us));
        txt_follow_us.setText(spanned_follow_us);

        TextView txt_terms = (TextView) findViewById(R.id.txt_terms_privacy);
        Spanned spanned_terms = Html.fromHtml(getResources().getString(R.string.txt_terms));
        txt_terms.setText(spanned_terms);

        // Each listener below passes its own fixed address to goToUrl, so changing a destination
        // means editing only that string.
        Button btn_contact_us = (Button) findViewById(R.id.btn_contact);
        btn_contact_us.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goToUrl( "https://www.gameapp.example/contact");
            }
        });

        Button btn_terms_us = (Button) findViewById(R.id.btn_terms);
        btn_terms_us.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goToUrl( "https://www.gameapp.example/tos");
            }
        });

        ImageButton btn_facebook = (ImageButton) findViewById(R.id.img_button_fb);
        btn_facebook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goToUrl( "https://www.facebook.com/SampleGameApp/");
            }
        });

        ImageButton btn_twitter = (ImageButton) findViewById(R.id.img_button_twitter);
        btn_twitter.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goToUrl( "https://twitter.com/SampleGameApp");
            }
        });
    }

    /**
     * Wraps the address in an ACTION_VIEW intent and lets the system choose an app to open it; if
     * no installed activity can handle it, startActivity throws ActivityNotFoundException, which
     * nothing here catches.
     */
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * The home id is the up arrow enabled in onCreate: it runs the back action, finishes the
     * activity and returns true to mark the tap as handled, while any other item goes to the
     * superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean ret = false;

        if (id == android.R.id.home)
        {
            super.onBackPressed();
            finish();
            ret = true;
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
