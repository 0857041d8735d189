/*
 * Shows a trailer in a WebView. The toolbar takes its title from the POST_TITLE extra and finishes
 * the activity on its up arrow. The page loaded is the YouTube embed URL built from the
 * YOUTUBE_TRILER extra.
 */
package com.daldazo.actressmovie.upcoming;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldazo.actressmovie.R;

/**
 * Plays the YouTube trailer whose id comes in YOUTUBE_TRILER, under the movie's POST_TITLE.
 */
public class Trailer_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("POST_TITLE"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webView);
        // The embedded player page runs on script, so JavaScript is switched on before the URL
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // For an id of abc the URL ends in embed/abc. If the extra is absent, string concatenation
        // appends the text null.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("YOUTUBE_TRILER"));
    }
}
