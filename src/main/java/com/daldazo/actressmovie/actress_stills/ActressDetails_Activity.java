/*
 * Shows one numbered still from an actress post. The launching intent supplies the post id, title,
 * like count and image position; a Volley request fetches the post's JSON, picks the image URL for
 * that position and loads it with Picasso. Whether the post is liked is decided by a row in the
 * local ACTRESSPOST_LIKES table; a like tap updates that row and the shown count, and sends a
 * fire-and-forget OkHttp GET. Next and previous start this same activity at position plus or minus
 * one and finish the current one. Download, share and report work on the loaded image or its URL.
 */
package com.daldazo.actressmovie.actress_stills;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.daldazo.actressmovie.BuildConfig;
import com.daldazo.actressmovie.R;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras POST_ID, POST_TITLE, POST_LIKES and IMG_POSITION, with POST_LIKES and
 * IMG_POSITION as decimal integer strings, because like taps and navigation parse them with
 * parseInt and valueOf.
 */
public class ActressDetails_Activity extends AppCompatActivity {

    private ImageView  img_thumbnail, prev, next,shareicon,downloadicon,likeicon;
    private TextView img_title,liketext,content;
    private ProgressView progressBar,progressBarDetails;
    private View rootview1;
    /**
     * POST_FULLURL stays null until the detail response has been handled; download, report and
     * share all depend on the image or URL that response provides.
     */
    private String POST_ID,POST_TITLE,POST_LIKES,GET_ACTRESSDETAIL,POST_FULLURL,IMG_POSITION;
    /**
     * Holds the local like records and is created in onCreate before any query runs.
     */
    SqlHandler sqlHandler;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ImageView reporticon;
    private View prevview;
    private View nextview;

    private TextView nexttext;
    private TextView prevtext;

    /**
     * Created inside PrefetchData and stopped in onDestroy only if it was ever set.
     */
    RequestQueue requestQueue;
    /**
     * Like and unlike URLs are formed by appending POST_ID to these bases.
     */
    String addlikes = BuildConfig.addlikes;
    String removelikes = BuildConfig.removelikes;
    public ActressDetails_Activity(){
        this.GET_ACTRESSDETAIL = BuildConfig.GET_ACTRESSDETAIL;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text null, so a missing id becomes the
        // literal 'null' instead of throwing; O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_actressdetails);

        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar has to run first, because getSupportActionBar returns null until a
        // toolbar is installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation finishes with the same reverse slide that onBackPressed uses.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        sqlHandler = new SqlHandler(this);
        Bundle extras = getIntent().getExtras();
        // Without extras every POST_ field stays null, and the IMG_POSITION check at the end of
        // onCreate then has nothing to compare.
        if (extras != null) {
            POST_ID = extras.getString("POST_ID");
            POST_TITLE = extras.getString("POST_TITLE");
            POST_LIKES = extras.getString("POST_LIKES");
            IMG_POSITION = extras.getString("IMG_POSITION");
        }

        // doInBackground only enqueues the request. Volley delivers the response on the main
        // thread, which cannot happen until onCreate returns, so the views looked up below are
        // bound by the time the listener uses them.
        new PrefetchData().execute();

        progressBar = findViewById(R.id.progressBar);
        progressBarDetails = findViewById(R.id.progressBarDetails);

        img_title = findViewById(R.id.img_title);

        img_thumbnail = findViewById(R.id.img_thumbnail);

        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);

        nexttext = findViewById(R.id.nexttext);
        prevtext = findViewById(R.id.prevtext);

        prevview = findViewById(R.id.prevview);
        nextview = findViewById(R.id.nextview);

        progressBarDetails.setVisibility(View.GONE);

        liketext =  findViewById(R.id.liketext);
        likeicon =  findViewById(R.id.likeicon);
        downloadicon = findViewById(R.id.downloadicon);
        shareicon = findViewById(R.id.shareicon);
        reporticon = findViewById(R.id.reporticon);


        rootview1 = findViewById(R.id.rootview1);
        // Hidden until Picasso reports a successful load, which reveals it and hides progressBar.
        rootview1.setVisibility(View.GONE);
        content = findViewById(R.id.content);
        content.setVisibility(View.GONE);


        getSupportActionBar().setTitle(POST_TITLE);
        img_title.setText(POST_TITLE);
        // The initial count comes straight from the extra; later like taps rewrite it from
        // POST_LIKES.
        liketext.setText(POST_LIKES + " Likes");

        reporticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActressDetails_Activity.this);
                // The positive button is labelled Cancel and only closes the dialog; the negative
                // button, labelled Yes, starts the report email.
                builder.setMessage("If you Want Report This Image Click Yes. We will Take action with in 48 Hrs")
                        .setTitle("Report This Image?")
                        .setCancelable(true)
                        .setPositiveButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.d("CDA", "onBackPressed Called");
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        reportit();
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
                // getButton returns the buttons only after show, so the colours are set here and
                // not on the builder.
                Button buttonbackground = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonbackground.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button buttonbackground1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonbackground1.setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        shareicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ImageView ivImage = findViewById(R.id.img_thumbnail);
                // Returns null when no bitmap is displayed yet, in which case the tap does
                // nothing.
                Uri bmpUri = getLocalBitmapUri(ivImage);
                if (bmpUri != null)
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            }
        });

        // A row for this post means it is already liked, so the filled ic_like2 icon is shown; no
        // row shows the outline icon.
        String query2 = "SELECT * FROM ACTRESSPOST_LIKES WHERE post_id ='"+ escapeSql(POST_ID) +"'";
        final Cursor c2 = sqlHandler.selectQuery(query2);
        if(c2.getCount() > 0) {
            likeicon.setImageResource(R.drawable.ic_like2);
        }else {
            likeicon.setImageResource(R.drawable.ic_like);

        }
        c2.close();

        likeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The table is queried again on every tap rather than using a remembered flag, so
                // the icon and the row cannot drift apart.
                String query2 = "SELECT * FROM ACTRESSPOST_LIKES WHERE post_id ='"+ escapeSql(POST_ID) +"'";
                final Cursor c2 = sqlHandler.selectQuery(query2);
                if(c2.getCount() > 0) {


                    Snackbar snackbar = Snackbar
                            .make(v, getString(R.string.remove_like) , Snackbar.LENGTH_LONG);
                    snackbar.show();


                    // The local row is deleted before the unlike request is sent; the request's
                    // outcome is never checked, so the icon and count change even if the server
                    // call fails.
                    String delQuery2 = "DELETE FROM ACTRESSPOST_LIKES WHERE post_id ='"+ escapeSql(POST_ID) +"' ";
                    sqlHandler.executeQuery(delQuery2);
                    likeicon.setImageResource(R.drawable.ic_like);
                    try {
                        // Returns at once because the call is enqueued; IOException here can only
                        // come from the declared signature.
                        removelikeGetRequest(removelikes + POST_ID);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The shown count is derived from POST_LIKES, so 12 shows 11 here and 13 in
                    // the other branch; POST_LIKES takes the new count, so a second tap returns to
                    // 12. parseInt throws if POST_LIKES is null or not a number.
                    int counter = Integer.parseInt(POST_LIKES);
                    String stringVal = Integer.toString(counter-1);
                    POST_LIKES = stringVal;
                    liketext.setText(stringVal + " Likes");
                }else {

                    Snackbar snackbar = Snackbar
                            .make(v, getString(R.string.add_like) , Snackbar.LENGTH_LONG);
                    snackbar.show();

                    likeicon.setImageResource(R.drawable.ic_like2);


                    // Stores the title and the id, so the row identifies the post by id.
                    String query = "INSERT INTO ACTRESSPOST_LIKES(post_title,post_id) values ('" + escapeSql(POST_TITLE) + "','" + escapeSql(POST_ID) +  "')";
                    sqlHandler.executeQuery(query);
                    try {
                        likeGetRequest(addlikes + POST_ID);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    int counter = Integer.parseInt(POST_LIKES);
                    String stringVal = Integer.toString(counter+1);
                    POST_LIKES = stringVal;
                    liketext.setText(stringVal + " Likes");

                }

                // Closed after either branch, once the count has been updated.
                c2.close();

            }
        });



        downloadicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the image URL that the detail response set for the current position.
                file_download(POST_FULLURL);
            }
        });

        nextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches this activity one position further, so 3 becomes 4. The current
                // POST_LIKES is passed on so that a like made here is still shown, and finish
                // keeps the back stack from growing with each step.
                int in = Integer.valueOf(IMG_POSITION);
                int finalposi = in+1;

                startActivity(new Intent(ActressDetails_Activity.this, ActressDetails_Activity.class)
                        .putExtra("POST_ID",POST_ID)
                        .putExtra("POST_TITLE",POST_TITLE)
                        .putExtra("POST_LIKES",POST_LIKES)
                        .putExtra("IMG_POSITION", String.valueOf(finalposi))
                );
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        prevview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of next, so 3 becomes 2, with the slide animations reversed.
                int in = Integer.valueOf(IMG_POSITION);
                int finalposi = in-1;

                startActivity(new Intent(ActressDetails_Activity.this, ActressDetails_Activity.class)
                        .putExtra("POST_ID",POST_ID)
                        .putExtra("POST_TITLE",POST_TITLE)
                        .putExtra("POST_LIKES",POST_LIKES)
                        .putExtra("IMG_POSITION", String.valueOf(finalposi))
                );
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Position 0 is the first still, so previous is disabled there. Next is disabled in the
        // response handler once the position equals post_count, so navigation stays within 0 to
        // post_count.
        if(IMG_POSITION.equals("0")){
            prevview.setOnClickListener(null);
        }

    }


    /**
     * Builds a new client per call and enqueues the GET on OkHttp's own threads. A failure is
     * ignored, and the response body is read and discarded, which also closes it.
     */
    public static void likeGetRequest(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }

    /**
     * Same pattern as likeGetRequest; only the URL the caller passes differs.
     */
    public static void removelikeGetRequest(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }



    private void reportit() {
        final Intent send = new Intent(Intent.ACTION_SENDTO);

        // Each part is run through Uri.encode so that spaces and the CRLF separators in the body
        // survive inside the mailto query. A field that is still null appears as the text null.
        String uriText = "mailto:" + Uri.encode("reports@filmstills.example") +
                "?subject=" + Uri.encode("Actress Still Report") +
                "&body=" + Uri.encode(POST_ID + "\r\n" +POST_TITLE + "\r\n" +POST_FULLURL + "\r\n");
        Uri uri = Uri.parse(uriText);
        send.setData(uri);
        startActivity(Intent.createChooser(send, "Send mail..."));
    }

    // Set once onComplete is registered, so that onDestroy unregisters it.
    boolean receiverRegistered;
    /**
     * Registered in file_download for download-complete broadcasts; onReceive takes no action on
     * them.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {


        }
    };




    /**
     * The extension is taken from the last dot in the URL, dot included, so .../still.jpg gives
     * .jpg and the file is named Actress_stills_<seconds>.jpg. The URL must contain a dot, because
     * lastIndexOf returns -1 otherwise and substring throws.
     */
    public void file_download(String uRl) {

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getString(R.string.download_startted) , Snackbar.LENGTH_SHORT);
        snackbar.show();
        File direct = new File(Environment.getExternalStorageDirectory() + "/Actress_stills");
        String extension = uRl.substring(uRl.lastIndexOf("."));



        Long tsLong = System.currentTimeMillis() / 1000;
        String currenttime = tsLong.toString();
        // Creates the folder under the external storage root; the request below targets the same
        // folder name through setDestinationInExternalPublicDir.
        if (!direct.exists()) {
            direct.mkdirs();
        }


        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The flag is set right after registering, so that onDestroy only unregisters a receiver
        // that was actually registered.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        receiverRegistered = true;
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // Allows Wi-Fi or mobile data but not roaming, and shows the post title as the
        // notification description.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading..")
                .setDescription(POST_TITLE)
                .setDestinationInExternalPublicDir("/Actress_stills", "Actress_stills_" + currenttime + extension);

        // Hands the download to the system service, which carries on after this activity finishes.
        mgr.enqueue(request);


    }


    /**
     * Only the queue and the request are built off the main thread; the network work runs on
     * Volley's threads, and both hooks merely call super.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            requestQueue = Volley.newRequestQueue(ActressDetails_Activity.this);

            // The URL is the detail endpoint plus the id, so id 42 requests
            // ...actress_details.php?postid=42.
            JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, GET_ACTRESSDETAIL+POST_ID,null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray ja = response.getJSONArray("posts");
                                // Every entry in posts goes through the same steps, so with
                                // several entries the last one decides the URL and the counters.
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jsonObject = ja.getJSONObject(i);
                                    // The key combines picture_img with the position, so position
                                    // 2 reads picture_img2. A missing key throws JSONException,
                                    // which the catch below swallows, and the spinner stays
                                    // visible.
                                    POST_FULLURL = jsonObject.getString("picture_img"+IMG_POSITION);

                                    String post_count = jsonObject.getString("post_count");
                                    // post_count is compared as text, so 10 and 010 would not
                                    // match here even though valueOf reads both as 10.
                                    if(post_count.equals(IMG_POSITION)){
                                        nextview.setOnClickListener(null);
                                    }
                                    int in = Integer.valueOf(post_count);
                                    // The counters show the current position and the number of
                                    // stills left: with post_count 10 and position 3, prevtext
                                    // shows 3 and nexttext shows 7.
                                    int finalposi = in-Integer.valueOf(IMG_POSITION);

                                    prevtext.setText(IMG_POSITION);
                                    nexttext.setText(String.valueOf(finalposi));

                                    // Skips loading for a null or empty URL, and for the text
                                    // null, which is what getString returns for a JSON null.
                                    if (POST_FULLURL != null && !POST_FULLURL.isEmpty() && !POST_FULLURL.equals("null")) {
                                        Picasso.with(ActressDetails_Activity.this).load(POST_FULLURL).into(img_thumbnail, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // On success the spinner goes away and the content
                                                // is revealed; onError does nothing, so a failed
                                                // load leaves the spinner showing.
                                                progressBar.setVisibility(View.GONE);
                                                rootview1.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    }



                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error hides the spinner and shows a connection
                            // message; the content stays hidden.
                            Log.e("Volley","Error");
                            progressBar.setVisibility(View.GONE);
                            Snackbar.make(coordinatorLayout, getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                        }
                    });
            requestQueue.add(jor);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable yields a bitmap. Any other drawable, or none at all, returns null
        // and the share is skipped.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            // Each share writes a new file named with the current milliseconds, so earlier shares
            // are not overwritten.
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Makes sure the Downloads directory exists before the stream opens it.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Uses the same reverse slide as the toolbar's up button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is why the flag is checked.
        if (receiverRegistered)
            unregisterReceiver(onComplete);
        // Stops the queue's dispatcher threads so that no pending request keeps running for a
        // destroyed activity.
        if (requestQueue != null)
            requestQueue.stop();
    }


}
