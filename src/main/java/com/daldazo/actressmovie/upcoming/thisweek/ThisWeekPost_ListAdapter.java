/*
 * Binds the shared latestlist to three kinds of rows, chosen from each item's type2: movie cards,
 * full-width progress rows and ad rows. Binding the last row calls the OnLoadMoreListener, but
 * only while more data is available and no load is running. When it does, it sets isLoading, and
 * isLoading stays set until notifyDataChanged or the owner clears it. Tapping a movie card opens
 * its details screen. Tapping the trailer image or text fetches the trailer key through Volley and
 * then opens the trailer screen with it.
 */
package com.daldazo.actressmovie.upcoming.thisweek;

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

public class ThisWeekPost_ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's own list object, and the adapter only reads from it. The caller must
     * follow every change to it with a notify call.
     */
    List<ThisWeekPost_Model> latestlist;
    Context context;
    /**
     * One queue for every trailer request of the app, on the application's context.
     */
    static RequestQueue requestQueue;
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;
    public final int TYPE_ADS = 2;
    /**
     * isLoading stops onLoadMore from firing again while a page is pending. isMoreDataAvailable
     * set to false stops paging until it is set back to true.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    public OnLoadMoreListener loadMoreListener;


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a view that is leaving the screen, so the animation
        // does not carry over when the view is reused.
        holder.itemView.clearAnimation();
    }

    public ThisWeekPost_ListAdapter(Context context, List<ThisWeekPost_Model> latestlist) {
        this.context = context;
        this.latestlist = latestlist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        // Any other view type, which in practice means TYPE_LOAD, gets the progress layout.
        if (viewType == TYPE_ADS) {
            holder = new AdmobHolder(inflater.inflate(R.layout.row_admob, parent, false));
        } else if (viewType == TYPE_MOVIE) {
            holder = new MovieHolder(inflater.inflate(R.layout.row_upcoming, parent, false));
        } else {
            holder = new LoadHolder(inflater.inflate(R.layout.row_progress, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The check fires on the last row. For example, with 20 rows, binding position 19 triggers
        // it. isLoading is set before the callback, so the next binds of the last row, including
        // the placeholder row, do not trigger it again.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Progress rows and ad rows have no per-item data to bind.
        if (getItemViewType(position) == TYPE_MOVIE) {
            ((MovieHolder) holder).bindData(latestlist.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null type2, an empty type2 or the literal text "null" all mean a progress row, as does
        // any value other than "ads" or "movie". The fragment's placeholder takes this path.
        if (latestlist.get(position).type2 == null || latestlist.get(position).type2.isEmpty() || latestlist.get(position).type2.equals("null")) {
            return TYPE_LOAD;
        } else {
            if (latestlist.get(position).type2.equals("ads")) {
                return TYPE_ADS;
            } else if (latestlist.get(position).type2.equals("movie")) {
                return TYPE_MOVIE;
            } else {
                return TYPE_LOAD;
            }
        }
    }

    @Override
    public int getItemCount() {
        return latestlist.size();
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    public class MovieHolder extends RecyclerView.ViewHolder {
        ImageView img_thumbnail;
        ImageView img_trailer;
        TextView img_trailertext;
        TextView img_release;
        TextView img_releasetext;
        TextView imagetitle;
        /**
         * Copied from the bound model so that the click listeners, which are set once in the
         * constructor, use the current item after the holder is recycled.
         */
        String POST_ID, POST_TITLE, POST_LIKES, RELEASE_DATE, POST_IMGURL, POST_FULLURL, TYPE2, YOUTUBE_TRILER;
        /**
         * The build-time base URL. POST_ID is appended to it to form each trailer request.
         */
        private String GET_TRAILER = BuildConfig.GET_TRAILER;


        public MovieHolder(View itemView) {
            super(itemView);
            imagetitle = itemView.findViewById(R.id.imagetitle);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            img_trailer = itemView.findViewById(R.id.img_trailer);
            img_trailertext = itemView.findViewById(R.id.img_trailertext);
            img_release = itemView.findViewById(R.id.img_release);
            img_releasetext = itemView.findViewById(R.id.img_releasetext);

            // Each listener reads the holder's fields when the tap happens, not when the listener
            // is created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, UpcomingDetails_Activity.class)
                            .putExtra("POST_ID", POST_ID).putExtra("POST_TITLE", POST_TITLE)
                            .putExtra("POST_LIKES", POST_LIKES).putExtra("POST_IMGURL", POST_IMGURL)
                            .putExtra("POST_FULLURL", POST_FULLURL).putExtra("TYPE2", TYPE2));
                }
            });
            img_trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new gettrailerurl().execute();
                }
            });
            img_trailertext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new gettrailerurl().execute();
                }
            });
        }

        void bindData(ThisWeekPost_Model movieModel) {
            POST_ID = movieModel.post_id;
            POST_TITLE = movieModel.post_title;
            POST_LIKES = movieModel.post_likes;
            RELEASE_DATE = movieModel.release_date;
            POST_IMGURL = movieModel.post_imgurl;
            POST_FULLURL = movieModel.post_fullurl;
            TYPE2 = movieModel.type2;
            // DiskCacheStrategy.SOURCE caches the original download, and dontAnimate shows the
            // image without a crossfade.
            Glide.with(context)
                    .load(POST_IMGURL)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(img_thumbnail);
            // Titles are rendered as HTML, so markup and entities show as formatted text. The
            // release date is shown as plain text.
            imagetitle.setText(fromHtml(POST_TITLE));
            img_releasetext.setText(RELEASE_DATE);

        }

        /**
         * doInBackground only queues the Volley request and returns, so onPostExecute runs before
         * the response arrives. The dialog is dismissed only after the trailer key is read and the
         * activity is started, when the key is missing, or when the request fails.
         */
        private class gettrailerurl extends AsyncTask<Void, Void, Void> {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A dialog needs an Activity context. The fragment passes its activity to this
                // adapter as that context.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait.....");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The queue is made on the first tap and serves every later one.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                // Volley delivers both listeners on the main thread, which is why they can start
                // activities, dismiss the dialog and show toasts.
                JsonObjectRequest jor = new JsonObjectRequest(
                        Request.Method.GET,
                        GET_TRAILER + POST_ID,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException if the key is absent. That
                                    // skips the activity start, and the dismiss runs below.
                                    YOUTUBE_TRILER = response.getString("youtube_trailer");
                                    Log.e("YOUTUBE_TRILER", YOUTUBE_TRILER);
                                    context.startActivity(new Intent(context, Trailer_Activity.class)
                                            .putExtra("POST_ID", POST_ID).putExtra("POST_TITLE", POST_TITLE)
                                            .putExtra("POST_LIKES", POST_LIKES).putExtra("POST_IMGURL", POST_IMGURL)
                                            .putExtra("YOUTUBE_TRILER", YOUTUBE_TRILER));
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Volley", "Error");
                                progressDialog.dismiss();
                                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                // add only queues the request. doInBackground returns at once, and the response
                // arrives later.
                requestQueue.add(jor);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }
    }

    /**
     * Each new ad holder sends one ad request when it is created. Rebinding does nothing for ad
     * rows, so a recycled holder keeps the ad it already loaded.
     */
    static class AdmobHolder extends RecyclerView.ViewHolder {
        public AdmobHolder(View itemView) {
            super(itemView);
            AdView adView = itemView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }


    /**
     * The fragment passes false after an empty page and true on refresh.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Rebinding happens in a later layout pass, after isLoading is already cleared, so the new
        // last row can ask for the next page.
        notifyDataSetChanged();
        isLoading = false;
    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * On API 24 and above this passes FROM_HTML_MODE_LEGACY. Older devices use the one-argument
     * form.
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
}
