/*
 * Turns the shared model list into grid rows of three kinds, chosen by each model's type2: movie
 * cards, full-width progress rows and ad rows. Binding the last row calls the fragment's load-more
 * listener, guarded by isLoading (set here, cleared by notifyDataChanged or by the fragment) and
 * by isMoreDataAvailable. Tapping a movie card opens the details screen with that row's fields.
 * Tapping the trailer icon or its label fetches the trailer id over Volley, then opens the trailer
 * screen.
 */
package com.daldazo.actressmovie.upcoming.nowplaying;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.daldazo.actressmovie.BuildConfig;
import com.daldazo.actressmovie.R;
import com.daldazo.actressmovie.upcoming.Trailer_Activity;
import com.daldazo.actressmovie.upcoming.UpcomingDetails_Activity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingPost_ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * This is the activity context passed in by the fragment, used for inflating, Glide, dialogs
     * and starting screens.
     */
    Context context;
    /**
     * One queue for every trailer request of the app, on the application's context.
     */
    static RequestQueue requestQueue;
    List<NowPlayingPost_Model> latestlist;
    /**
     * The fragment's span lookup repeats these values, so changing one here means changing it
     * there too.
     */
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;
    public final int TYPE_ADS = 2;
    /**
     * isLoading blocks repeat load-more calls while a page is in flight, and isMoreDataAvailable
     * turns paging off after an empty page.
     */
    boolean isLoading = false;
    boolean isMoreDataAvailable = true;
    public OnLoadMoreListener loadMoreListener;

    public NowPlayingPost_ListAdapter(Context context, List<NowPlayingPost_Model> latestlist)
    {
        this.context = context;
        this.latestlist = latestlist;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a row that leaves the screen, before its holder is
        // reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        //  map view type to the viewHolder
        return viewType == TYPE_ADS ? new AdmobHolder(inflater.inflate(R.layout.row_admob, parent, false))
                : viewType == TYPE_MOVIE ? new MovieHolder(inflater.inflate(R.layout.row_upcoming, parent, false))
                : new LoadHolder(inflater.inflate(R.layout.row_progress, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Reaching the last item asks the listener for the next page, once per load
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null)
        {
            // The flag is set before the callback. For example, with 20 rows, binding position 19
            // calls once, and the placeholder later bound at position 20 finds isLoading still
            // true.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Ads and progress rows need no binding
        if (getItemViewType(position) == TYPE_MOVIE)
        {
            ((MovieHolder) holder).bindData(latestlist.get(position));
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only type2 is read: null, empty or the text "null" gives load, "ads" gives ads, "movie"
        // gives movie, and anything else gives load. The fragment's placeholder sets type, not
        // type2, so it lands on load.
        return latestlist.get(position).type2 == null || latestlist.get(position).type2.isEmpty() || latestlist.get(position).type2.equals("null")
                ? TYPE_LOAD : latestlist.get(position).type2.equals("ads") ? TYPE_ADS
                : latestlist.get(position).type2.equals("movie") ? TYPE_MOVIE
                : TYPE_LOAD;
    }

    @Override
    public int getItemCount()
    {
        return latestlist.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable)
    {
        isMoreDataAvailable = moreDataAvailable;
    }

    public class MovieHolder extends RecyclerView.ViewHolder
    {
        TextView imagetitle, img_releasetext, img_trailertext;
        ImageView img_thumbnail, img_trailer;

        /**
         * These are copied from the model in bindData, so the click listeners, set once in the
         * constructor, read the row this recycled holder currently shows.
         */
        String POST_ID, POST_TITLE, POST_LIKES, POST_IMGURL, POST_FULLURL, TYPE2, RELEASE_DATE, YOUTUBE_TRILER;
        TextView img_release;
        /**
         * Taken from the build config, with the post id appended to form each trailer request.
         */
        private String GET_TRAILER = BuildConfig.GET_TRAILER;

        public MovieHolder(View itemView)
        {
            super(itemView);
            imagetitle = itemView.findViewById(R.id.imagetitle);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            img_trailer = itemView.findViewById(R.id.img_trailer);
            img_trailertext = itemView.findViewById(R.id.img_trailertext);
            img_release = itemView.findViewById(R.id.img_release);
            img_releasetext = itemView.findViewById(R.id.img_releasetext);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the fields of the row last bound to this holder; the release date is
                    // not sent.
                    context.startActivity(new Intent(context, UpcomingDetails_Activity.class)
                            .putExtra("POST_ID", POST_ID)
                            .putExtra("POST_TITLE", POST_TITLE)
                            .putExtra("POST_LIKES", POST_LIKES)
                            .putExtra("POST_IMGURL", POST_IMGURL)
                            .putExtra("POST_FULLURL", POST_FULLURL)
                            .putExtra("TYPE2", TYPE2));
                }
            });
            img_trailer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The icon and its label start the same trailer lookup, and each tap gets its
                    // own task and dialog.
                    new gettrailerurl().execute();
                }
            });
            img_trailertext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new gettrailerurl().execute();
                }
            });
        }

        void bindData(final NowPlayingPost_Model movieModel)
        {
            POST_ID = movieModel.post_id;
            POST_TITLE = movieModel.post_title;
            POST_LIKES = movieModel.post_likes;
            RELEASE_DATE = movieModel.release_date;
            POST_IMGURL = movieModel.post_imgurl;
            POST_FULLURL = movieModel.post_fullurl;
            TYPE2 = movieModel.type2;
            // SOURCE keeps the downloaded original in the disk cache, and dontAnimate shows the
            // image without a fade-in.
            Glide.with(context).load(POST_IMGURL).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(img_thumbnail);
            // The title goes through fromHtml, so tags and entities in it are decoded.
            imagetitle.setText(fromHtml(POST_TITLE));
            img_releasetext.setText(RELEASE_DATE);
        }

        /**
         * Shows a dialog on the main thread, then enqueues a Volley GET for the trailer. The
         * dialog is closed whether the reply succeeds, fails to parse or fails on the network.
         */
        private class gettrailerurl extends AsyncTask<Void, Void, Void>
        {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait.....");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // The queue is made on the first tap and serves every later one.
                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                // doInBackground only enqueues the request. Volley runs it on its own threads and
                // calls these listeners on the main thread, which is why they can start activities
                // and show toasts.
                JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, GET_TRAILER + POST_ID, null, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // getString throws JSONException when the key is missing, which lands
                            // in the catch and closes the dialog without a toast.
                            YOUTUBE_TRILER = response.getString("youtube_trailer");
                            Log.e("YOUTUBE_TRILER", YOUTUBE_TRILER);
                            context.startActivity(new Intent(context, Trailer_Activity.class)
                                    .putExtra("POST_ID", POST_ID)
                                    .putExtra("POST_TITLE", POST_TITLE)
                                    .putExtra("POST_LIKES", POST_LIKES)
                                    .putExtra("POST_IMGURL", POST_IMGURL)
                                    .putExtra("YOUTUBE_TRILER", YOUTUBE_TRILER));
                            progressDialog.dismiss();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e("Volley", "Error");
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });
                requestQueue.add(jor);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
            }
        }
    }


    static class LoadHolder extends RecyclerView.ViewHolder
    {
        public LoadHolder(View itemView)
        {
            super(itemView);

        }

    }

    /**
     * Each new holder requests one ad. A recycled holder keeps the ad it loaded, since binding
     * does nothing for this type.
     */
    static class AdmobHolder extends RecyclerView.ViewHolder
    {
        public AdmobHolder(View itemView)
        {
            super(itemView);
            AdView adView = itemView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
    }

    /**
     * A full rebind also releases the load-more guard. The fragment calls this after each page
     * arrives and on refresh.
     */
    public void notifyDataChanged()
    {
        notifyDataSetChanged();
        isLoading = false;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html)
    {
        Spanned result;
        // FROM_HTML_MODE_LEGACY on API 24 and up matches the older one-argument call used below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else
            {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Implemented by the fragment, which posts the request for the next page.
     */
    interface OnLoadMoreListener
    {
        void onLoadMore();
    }
}
