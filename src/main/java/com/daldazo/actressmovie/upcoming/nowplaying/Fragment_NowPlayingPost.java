/*
 * Shows now-playing movies in a two-column grid, fetched page by page through a Retrofit API keyed
 * by offset, with pull-to-refresh. onCreateView wires the adapter, span lookup and refresh
 * listener, then requests offset 0. Each page is appended to latestlist, which is the same list
 * the adapter reads. When the adapter binds the last row it calls onLoadMore, which adds a
 * placeholder row and requests an offset equal to the current row count. On reply the placeholder
 * is swapped for the new rows, and a reply whose placeholder was cleared by a refresh is dropped.
 */
package com.daldazo.actressmovie.upcoming.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldazo.actressmovie.R;
import com.daldazo.actressmovie.utils.UpcomingServiceGenerator;
import com.daldazo.actressmovie.utils.Upcoming_NowPlayingPostApi;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_NowPlayingPost extends Fragment
{
    RecyclerView recyclerView;
    Context context;
    /**
     * This is the same list instance the adapter reads, so rows added or removed here show up
     * after an adapter notify call.
     */
    List<NowPlayingPost_Model> latestlist;
    NowPlayingPost_ListAdapter adapter;
    static boolean scroll_down;
    Upcoming_NowPlayingPostApi api;
    /**
     * These mirror the adapter's view type numbers (movie 0, load 1, ads 2) so the span lookup can
     * switch on them.
     */
    public final int TYPE_GRID = 0;
    public final int TYPE_PROGRESS = 1;
    public final int TYPE_ADMOB = 2;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressView progressBar;
    String TAG = "MainActivity - ";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recent, null);
        context = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        latestlist = new ArrayList<>();
        adapter = new NowPlayingPost_ListAdapter(getActivity(), latestlist);
        // Called by the adapter while it binds the last row. The post defers the insert past the
        // current layout pass, because RecyclerView rejects adapter changes made during one.
        adapter.setLoadMoreListener(new NowPlayingPost_ListAdapter.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                recyclerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The offset is the number of rows already held, taken before the
                        // placeholder is added. For example, with 20 rows loaded it asks for
                        // offset 20.
                        int index = latestlist.size();
                        loadMore(index);
                    }
                });

            }
        });

        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Movie rows take one of the two columns, while ad and progress rows span both, so a
        // loading spinner sits alone on its own line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                switch (adapter.getItemViewType(position))
                {
                    case TYPE_GRID:
                        return 1;
                    case TYPE_ADMOB:
                    case TYPE_PROGRESS:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The service must exist before load(0) below, which uses it at once.
        api = UpcomingServiceGenerator.createService(Upcoming_NowPlayingPostApi.class);

        load(0);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // This resets the adapter's load-more guard before the list is emptied. Offset 0
                // is then fetched again, and paging is switched back on in case an empty page had
                // turned it off.
                adapter.notifyDataChanged();
                latestlist.clear();
                mSwipeRefreshLayout.setRefreshing(true);
                load(0);
                adapter.setMoreDataAvailable(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        return view;
    }

    /**
     * Fetches a page from the given offset and appends it. Used for the first page and for
     * pull-to-refresh. A failure stops the progress and refresh indicators and tells the user.
     */
    private void load(int index)
    {
        Call<List<NowPlayingPost_Model>> call = api.getMovies(index);
        call.enqueue(new Callback<List<NowPlayingPost_Model>>()
        {
            @Override
            public void onResponse(Call<List<NowPlayingPost_Model>> call, Response<List<NowPlayingPost_Model>> response)
            {
                // notifyDataChanged also clears the adapter's isLoading flag. The first-load
                // progress view and the refresh spinner are both hidden once rows arrive.
                if (response.isSuccessful())
                {
                    latestlist.addAll(response.body());
                    adapter.notifyDataChanged();
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                } else
                    {
                    // A non-2xx status is handled the same way as a network failure, after its
                    // code is logged.
                    Log.e(TAG, " Response Error " + String.valueOf(response.code()));
                    loadFailed();
                }
            }

            @Override
            public void onFailure(Call<List<NowPlayingPost_Model>> call, Throwable t)
            {
                Log.e(TAG, " Response Error " + t.getMessage());
                loadFailed();
            }
        });
    }

    private void loadMore(int index)
    {
        //add loading progress view
        final NowPlayingPost_Model placeholder = new NowPlayingPost_Model("load");
        // The placeholder's type2 stays null, so the adapter shows it as a full-width progress
        // row.
        latestlist.add(placeholder);
        adapter.notifyItemInserted(latestlist.size() - 1);

        Call<List<NowPlayingPost_Model>> call = api.getMovies(index);
        call.enqueue(new Callback<List<NowPlayingPost_Model>>()
        {
            @Override
            public void onResponse(Call<List<NowPlayingPost_Model>> call, Response<List<NowPlayingPost_Model>> response)
            {
                // A refresh since the request cleared the placeholder, and this page with it.
                if (!latestlist.contains(placeholder))
                {
                    // The model does not override equals, so the check above matches only this
                    // call's own placeholder, not one added by a later call.
                    return;
                }
                // On success the placeholder added above is dropped before new rows are appended.
                if (response.isSuccessful())
                {
                    //  remove progress view
                    latestlist.remove(placeholder);
                    List<NowPlayingPost_Model> result = response.body();
                    // An empty page ends paging: the adapter stops asking for more until a refresh
                    // sets it back to true.
                    if (result.size() > 0)
                    {
                        latestlist.addAll(result);
                    } else
                    {
                        adapter.setMoreDataAvailable(false);
                    }
                    // Rebinds every row and releases isLoading, so the next bind of the last row
                    // can ask for the following offset.
                    adapter.notifyDataChanged();
                } else
                {
                    Log.e(TAG, " Load More Response Error " + String.valueOf(response.code()));
                    loadMoreFailed(placeholder);
                }
            }
            @Override
            public void onFailure(Call<List<NowPlayingPost_Model>> call, Throwable t)
            {
                Log.e(TAG, " Load More Response Error " + t.getMessage());
                loadMoreFailed(placeholder);
            }
        });
    }

    /**
     * Used for first-page and refresh failures. Rows already shown stay in the list.
     */
    private void loadFailed()
    {
        mSwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the placeholder, if a refresh has not already, without rebinding the other rows, so
     * the next page is asked for again when the last row is bound anew rather than at once.
     */
    private void loadMoreFailed(NowPlayingPost_Model placeholder)
    {
        int position = latestlist.indexOf(placeholder);
        if (position >= 0)
        {
            latestlist.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.isLoading = false;
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }
}
