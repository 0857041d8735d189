/*
 * Shows the details of one upcoming movie passed in through intent extras and lets the user vote a
 * star rating for it. onCreate reads the extras, binds the views, hides the content block, starts
 * PrefetchData to fetch the details by POST_ID, and loads the poster with Picasso. The Volley
 * response in PrefetchData fills the text fields and the rating, and stores the trailer ids in
 * trailer1 and trailer2, which the thumbnail click handlers later forward to Trailer_Activity. A
 * touch released on the rating bar sends a vote through addvotes, whose response runs PrefetchData
 * again so the shown rating refreshes. onDestroy stops the shared Volley queue.
 */
package com.daldazo.actressmovie.upcoming;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.daldazo.actressmovie.BuildConfig;
import com.daldazo.actressmovie.R;
import com.daldazo.actressmovie.actress_stills.SqlHandler;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingDetails_Activity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Filled from the launching intent's extras. POST_LIKES and POST_IMGURL are only passed on to
     * Trailer_Activity. POST_FULLURL is the poster address, and POST_ID keys both network
     * requests.
     */
    private String POST_ID, POST_TITLE, POST_LIKES, POST_IMGURL,POST_FULLURL;
    SqlHandler sqlHandler;
    private CoordinatorLayout coordinatorLayout;
    String newsaddlikes = "http://www.filmportal.example/news/tamil/api/v1.0/addlikes.php?videoid=";
    String newsremovelikes = "http://www.filmportal.example/news/tamil/api/v1.0/removelikes.php?videoid=";
    private ProgressView progressBar;
    private TextView img_title,actor_name,actress_name,director_name,musicdirector_name,genre_name,release_date;
    private ImageView img_thumbnail,img_trailer1,img_trailer2;
    private View frametrailer1,frametrailer2;
    /**
     * POST_ID is appended directly to both base URLs, so each must end where the id belongs. The
     * vote URL then adds "&vote=n", so MOVIEADDVOTE must already hold a query string.
     */
    private String GET_MOVIEDETAILS = BuildConfig.GET_MOVIEDETAILS;
    private String MOVIEADDVOTE = BuildConfig.MOVIEADDVOTE;

    /**
     * Created lazily by the first PrefetchData run and reused by every refresh after a vote. Only
     * onDestroy stops it.
     */
    RequestQueue requestQueue;

    private String RELESE_DATE;
    private String ACTOR_NAME;
    private String ACTRESS_NAME;
    private String DIRECTOR_NAME;
    private String MUSICDIRECTOR_NAME;
    private String GENRE_NAME;
    private String TRAILER_LINK;
    /**
     * YouTube video ids from the last details response. They stay null until that response is
     * parsed, and the click handlers read them at click time.
     */
    private String trailer1;
    private String trailer2;

    private RatingBar ratingBar;
    private TextView ratingtext,movie_ratetotal;
    /**
     * Raw strings from the details response. movie_rate is shown as text and also parsed for the
     * bar.
     */
    private String movie_rate,movie_votetotal;
    /**
     * Replaced by a new dialog on each vote and dismissed by either addvotes callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Container hidden from onCreate until a details response parses without a JSONException.
     */
    private View rootview1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcomingdetail);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar returned here is
        // the toolbar's.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow finishes this screen, returning to whatever activity launched it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build() ;
        adView.loadAd(adRequest) ;
        sqlHandler = new SqlHandler(this);

        // Without extras, every POST_* field stays null. String concatenation then puts the text
        // "null" into the request URLs.
        Bundle b = getIntent().getExtras(); //Getting the Bundle from Intent
        if (b != null) {
            POST_ID = b.getString("POST_ID");
            POST_TITLE = b.getString("POST_TITLE");
            POST_LIKES = b.getString("POST_LIKES");
            POST_IMGURL = b.getString("POST_IMGURL");
            POST_FULLURL = b.getString("POST_FULLURL");

        }


        progressBar=findViewById(R.id.progressBar);

        img_title = findViewById(R.id.img_title);
        img_thumbnail = findViewById(R.id.img_thumbnail);
        img_trailer1 = findViewById(R.id.img_trailer1);
        img_trailer2 = findViewById(R.id.img_trailer2);
        frametrailer1 = findViewById(R.id.frametrailer1);
        frametrailer2 = findViewById(R.id.frametrailer2);

        ratingBar = findViewById(R.id.ratingBar);
        ratingtext = findViewById(R.id.ratingtext);
        movie_ratetotal = findViewById(R.id.movie_ratetotal);

        actor_name = findViewById(R.id.actor_name);
        actress_name = findViewById(R.id.actress_name);
        director_name = findViewById(R.id.director_name);
        musicdirector_name = findViewById(R.id.musicdirector_name);
        genre_name = findViewById(R.id.genre_name);
        release_date = findViewById(R.id.release_date);

        rootview1 = findViewById(R.id.rootview1);
        // Kept hidden while the progress view shows. The details listener swaps the two once every
        // field has been set.
        rootview1.setVisibility(View.GONE);

        getSupportActionBar().setTitle(POST_TITLE);
        img_title.setText(POST_TITLE);

        // Both the details request and the poster load run asynchronously, so their order of
        // completion is not fixed.
        new PrefetchData().execute();

        // The poster uses the full-size URL. Both callbacks are empty, so a failed load just
        // leaves the view as it was.
        Picasso.with(this)
                .load(POST_FULLURL)
                .into(img_thumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError() {
                    }
                });

        // Forwards whichever trailer id the latest details response stored. The extra key names,
        // including "YOUTUBE_TRILER", must match what Trailer_Activity reads.
        img_trailer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpcomingDetails_Activity.this, Trailer_Activity.class)
                        .putExtra("POST_ID", POST_ID)
                        .putExtra("POST_TITLE", POST_TITLE)
                        .putExtra("POST_LIKES", POST_LIKES)
                        .putExtra("POST_IMGURL", POST_IMGURL)
                        .putExtra("YOUTUBE_TRILER", trailer1));
            }
        });
        img_trailer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpcomingDetails_Activity.this, Trailer_Activity.class)
                        .putExtra("POST_ID", POST_ID)
                        .putExtra("POST_TITLE", POST_TITLE)
                        .putExtra("POST_LIKES", POST_LIKES)
                        .putExtra("POST_IMGURL", POST_IMGURL)
                        .putExtra("YOUTUBE_TRILER", trailer2));
            }
        });



        // Returning true consumes every touch, so the bar's own drag-to-rate handling never runs.
        // Only a lifted finger casts a vote.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();
                    // Maps the touch position to a whole star count, e.g. a touch at x=230 on a
                    // 500px bar gives 2.3, truncated to 2, plus 1 = 3 stars. A finger lifted at
                    // the right edge or beyond either end counts as 5 or 1 stars.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = Math.max(1, Math.min(5, (int) starsf + 1));
                    ratingBar.setRating(stars);
                    Toast.makeText(UpcomingDetails_Activity.this, String.valueOf(stars), Toast.LENGTH_SHORT).show();
                    // A new blocking dialog is created for each vote. The addvotes callbacks close
                    // it.
                    progressDialog = new ProgressDialog(UpcomingDetails_Activity.this);
                    progressDialog.setMessage("Please wait.....");
                    progressDialog.show();
                    try {
                        // For example, a POST_ID of 42 and 3 stars give MOVIEADDVOTE +
                        // "42&vote=3". The catch exists only because addvotes declares
                        // IOException, since network failures arrive through its callback instead.
                        addvotes(MOVIEADDVOTE+POST_ID+"&vote="+stars);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The listener consumes the events, so the pressed state is set by hand here
                    // and on ACTION_DOWN and ACTION_CANCEL to keep the bar's visual feedback.
                    v.setPressed(false);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }


                return true;
            }
        });



    }



    /**
     * Sends the vote asynchronously on OkHttp's own thread. A response reloads the movie details
     * so the rating and vote total reflect the new vote. A failure closes the dialog and tells
     * the user.
     */
    public void addvotes(String addurl) throws IOException {

        // Each vote builds its own client, and the request is a plain GET carrying the id and star
        // count in the URL.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(addurl)
                .build();

        // enqueue returns at once, and OkHttp runs both callbacks on a background thread. That is
        // why the toast in onFailure is posted through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UpcomingDetails_Activity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully and discarded. The status code is not inspected, so any
                // completed HTTP exchange, whatever its status, leads to a refresh.
                response.body().string();
                new PrefetchData().execute();
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Uses the two-argument Html.fromHtml with legacy mode on API 24 and later, and the
     * one-argument form on older versions. Both turn the HTML string into styled text.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    /**
     * Builds the Volley queue on the first run, reuses it after a vote, and only enqueues the
     * details request; the queue stops when the screen is destroyed. Volley
     * delivers the listener on the main thread, which is why the views can be updated inside
     * onResponse.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls

        }
        /**
         * Only builds and enqueues the request, then returns at once. Volley's own threads do the
         * network work, so the empty pre and post hooks see nothing of the result.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(UpcomingDetails_Activity.this);

            // A GET with no request body. The URL is the details base plus POST_ID, and the JSON
            // object reply goes to the listener below.
            JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, GET_MOVIEDETAILS + POST_ID, null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // getString throws JSONException when a key is absent. The catch
                                // then skips every view update below, leaving the content hidden
                                // and the progress view spinning on a first load.
                                RELESE_DATE = response.getString("release_date");
                                ACTOR_NAME = response.getString("actor_name");
                                ACTRESS_NAME = response.getString("actress_name");
                                DIRECTOR_NAME = response.getString("director_name");
                                MUSICDIRECTOR_NAME = response.getString("music_director");
                                GENRE_NAME = response.getString("genre_name");
                                trailer1 = response.getString("trailer_1");
                                trailer2 = response.getString("trailer_2");
                                movie_rate = response.getString("movie_rate");
                                movie_votetotal = response.getString("movie_ratetotal");

                                // A JSON null comes back from getString as the text "null", so
                                // that string counts as no trailer, the same as an empty id.
                                if(trailer1 != null && !trailer1.isEmpty() && !trailer1.equals("null")) {
                                    img_trailer1.setVisibility(View.VISIBLE);
                                    frametrailer1.setVisibility(View.VISIBLE);
                                    Glide.with(UpcomingDetails_Activity.this).load("https://img.youtube.com/vi/" + trailer1 + "/0.jpg").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_trailer1);
                                }else{
                                    img_trailer1.setVisibility(View.GONE);
                                    frametrailer1.setVisibility(View.GONE);
                                }


                                if(trailer2 != null && !trailer2.isEmpty() && !trailer2.equals("null")) {
                                    img_trailer2.setVisibility(View.VISIBLE);
                                    frametrailer2.setVisibility(View.VISIBLE);
                                    Glide.with(UpcomingDetails_Activity.this).load("https://img.youtube.com/vi/" + trailer2 + "/0.jpg").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_trailer2);
                                }else{
                                    img_trailer2.setVisibility(View.GONE);
                                    frametrailer2.setVisibility(View.GONE);
                                }






                                release_date.setText(RELESE_DATE);
                                actor_name.setText(ACTOR_NAME);
                                actress_name.setText(ACTRESS_NAME);
                                director_name.setText(DIRECTOR_NAME);
                                musicdirector_name.setText(MUSICDIRECTOR_NAME);
                                genre_name.setText(GENRE_NAME);

                                // movie_rate arrives as a string and must parse as a float for the
                                // bar; an unrated movie's null, empty or other text shows no stars.
                                // The raw string is shown unchanged in ratingtext.
                                Float floatrating = 0f;
                                try {
                                    floatrating = Float.parseFloat(movie_rate);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // The text view shows the server's string exactly, while the bar
                                // gets the parsed value, or 0 if parsing failed.
                                ratingtext.setText(movie_rate);
                                ratingBar.setRating(floatrating);
                                movie_ratetotal.setText(movie_votetotal);

                                // Reached only when every key was present, so a partial response
                                // never reveals the content block.
                                progressBar.setVisibility(View.GONE);
                                rootview1.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only a fixed message is logged; the progress view gives way to a message.
                    Log.e("Volley", "Error");
                    // The content block is not made visible here. A failed first load leaves it
                    // hidden, while a failed refresh after a vote keeps the old values on screen.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(UpcomingDetails_Activity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();

                }
            }
            );
            // Queuing returns immediately, and the listener or error listener runs later on the
            // main thread.
            requestQueue.add(jor);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if PrefetchData has run at least once. Stopping it halts its
        // dispatcher threads when the screen goes away.
        if (requestQueue != null)
            requestQueue.stop();
    }

}
