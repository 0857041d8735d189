/*
 * Shows this week's posts in a two-column grid, loaded page by page from a Retrofit API, with
 * pull-to-refresh. onCreateView builds the list, adapter, grid and API client, then loads the
 * first page with index 0. The fragment and the adapter share latestlist: load and loadMore append
 * to it, and the adapter reads it to draw rows. When the adapter binds its last row, it calls back
 * here and loadMore asks for the next page. The adapter's isLoading flag is cleared either by
 * notifyDataChanged or by loadMoreFailed, and a refresh clears the list and starts again from
 * index 0.
 */
package com.daldazo.actressmovie.upcoming.thisweek;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldazo.actressmovie.R;
import com.daldazo.actressmovie.utils.UpcomingServiceGenerator;
import com.daldazo.actressmovie.utils.Upcoming_thisweekPostApi;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_ThisWeekPost extends Fragment {
    ThisWeekPost_ListAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;
    List<ThisWeekPost_Model> latestlist;
    Context context;
    private ProgressView progressBar;
    static boolean scroll_down;
    Upcoming_thisweekPostApi api;
    /**
     * These three values must equal the adapter's TYPE_MOVIE, TYPE_LOAD and TYPE_ADS, because
     * getSpanSize compares them with the adapter's getItemViewType.
     */
    public final int TYPE_GRID = 0;
    public final int TYPE_PROGRESS = 1;
    public final int TYPE_ADMOB = 2;

    String TAG = "MainActivity - ";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, null);
        context = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until the first answer to load hides it, whether that answer is a success
        // or an error.
        progressBar.setVisibility(View.VISIBLE);

        latestlist = new ArrayList<>();
        adapter = new ThisWeekPost_ListAdapter(getActivity(), latestlist);
        // The adapter calls this while binding a row, which is inside a RecyclerView layout pass.
        adapter.setLoadMoreListener(new ThisWeekPost_ListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the list change and notifyItemInserted until after the layout
                // pass. RecyclerView throws an IllegalStateException if its adapter is changed
                // while it computes a layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is read before loadMore adds its placeholder, so it counts only
                        // the posts already held. For example, with 20 posts loaded, the call is
                        // getMovies(20).
                        int index = latestlist.size();
                        loadMore(index);
                    }
                });
            }
        });
        recyclerView.setHasFixedSize(true);

        //Set Grid Layout Manager
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A movie row takes one of the two spans, so two movies share a line. Progress and ad rows
        // take both spans and fill the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case TYPE_GRID:
                        return 1;
                    case TYPE_PROGRESS:
                        return 2;
                    case TYPE_ADMOB:
                        return 2;
                }
                // getItemViewType only ever returns 0, 1 or 2, so every row matches one of the
                // cases above.
                return -1;
            }
        });
        recyclerView.setAdapter(adapter);

        //Init api
        api = UpcomingServiceGenerator.createService(Upcoming_thisweekPostApi.class);

        //Load first page
        load(0);

        // Clearing the list also removes any pending load-more placeholder, so that request's
        // answer returns without adding its page. setMoreDataAvailable(true) turns paging back on
        // after an empty page has turned it off.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.notifyDataChanged();
                latestlist.clear();
                // The refresh spinner stays on until load gets an answer, and the answer turns it
                // off.
                mSwipeRefreshLayout.setRefreshing(true);
                load(0);
                adapter.setMoreDataAvailable(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return view;
    }

    /**
     * Appends the page to latestlist and never clears it, so a refresh has to clear the list
     * first. Any answer hides the progress view and stops the refresh indicator; an error
     * response or failure also tells the user.
     */
    private void load(int index) {
        Call<List<ThisWeekPost_Model>> call = api.getMovies(index);
        call.enqueue(new Callback<List<ThisWeekPost_Model>>() {
            @Override
            public void onResponse(Call<List<ThisWeekPost_Model>> call, Response<List<ThisWeekPost_Model>> response) {
                if (response.isSuccessful()) {
                    latestlist.addAll(response.body());
                    adapter.notifyDataChanged();
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, " Response Error " + String.valueOf(response.code()));
                    loadFailed();
                }

            }

            @Override
            public void onFailure(Call<List<ThisWeekPost_Model>> call, Throwable t) {
                Log.e(TAG, " Response Error " + t.getMessage());
                loadFailed();
            }
        });
    }

    /**
     * The placeholder has a null type2, so the adapter renders it as a full-width progress row. It
     * is appended first and removed when the response or failure arrives.
     */
    private void loadMore(int index) {
        final ThisWeekPost_Model placeholder = new ThisWeekPost_Model("load");
        latestlist.add(placeholder);
        // Notifying only the new last position adds the progress row without rebinding the rows
        // above it.
        adapter.notifyItemInserted(latestlist.size() - 1);
        // The index was taken before the placeholder was added, so the placeholder is not counted.
        Call<List<ThisWeekPost_Model>> call = api.getMovies(index);
        call.enqueue(new Callback<List<ThisWeekPost_Model>>() {
            @Override
            public void onResponse(Call<List<ThisWeekPost_Model>> call, Response<List<ThisWeekPost_Model>> response) {
                // A refresh since the request cleared the placeholder, and this page with it.
                if (!latestlist.contains(placeholder))
                    return;
                if (response.isSuccessful()) {
                    // An empty page removes the placeholder and stops further paging.
                    latestlist.remove(placeholder);
                    List<ThisWeekPost_Model> result = response.body();
                    // For example, a page of 10 posts after 20 held posts gives a list of 30, and
                    // the placeholder is gone.
                    if (result.size() > 0)
                        latestlist.addAll(result);
                    else
                        adapter.setMoreDataAvailable(false);
                    // This call also clears the adapter's isLoading flag, so the next bind of the
                    // new last row can request another page.
                    adapter.notifyDataChanged();
                } else {
                    Log.e(TAG, " Load More Response Error " + String.valueOf(response.code()));
                    loadMoreFailed(placeholder);
                }
            }

            @Override
            public void onFailure(Call<List<ThisWeekPost_Model>> call, Throwable t) {
                Log.e(TAG, " Load More Response Error " + t.getMessage());
                loadMoreFailed(placeholder);
            }
        });
    }

    /**
     * load uses this for both error responses and network failures. It does not touch the list, so
     * a failed refresh leaves the list that onRefresh cleared.
     */
    private void loadFailed() {
        mSwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the placeholder, if a refresh has not already, without rebinding the other rows, so
     * the next page is asked for again when the last row is bound anew rather than at once.
     */
    private void loadMoreFailed(ThisWeekPost_Model placeholder) {
        int position = latestlist.indexOf(placeholder);
        if (position >= 0) {
            latestlist.remove(position);
            adapter.notifyItemRemoved(position);
            // This path never calls notifyDataChanged, so the flag has to be cleared here, or
            // paging would stop for good.
            adapter.isLoading = false;
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public Fragment_ThisWeekPost() {
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
