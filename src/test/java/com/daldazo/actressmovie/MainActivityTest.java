/*
 * Robolectric tests of the start screen, run against a ProxyServer that is created before each
 * test and stopped after it, so every HTTP request the app makes is answered from that server's
 * map. Helpers find a tab's fragment by its FragmentPagerAdapter tag and find its RecyclerView.
 * They fire pull-to-refresh through the SwipeRefreshLayout's private listener and read a TextView
 * in a row. The tests cover the two tabs, paging until an empty page, refresh restarting the list,
 * failures stopping the spinners, and a page that arrives after a refresh being dropped.
 */
package com.daldazo.actressmovie;

import static com.daldazo.actressmovie.ProxyServer.AD;
import static com.daldazo.actressmovie.ProxyServer.movie;
import static com.daldazo.actressmovie.ProxyServer.rows;
import static com.daldazo.actressmovie.ProxyServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldazo.actressmovie.upcoming.nowplaying.Fragment_NowPlayingPost;
import com.daldazo.actressmovie.upcoming.thisweek.Fragment_ThisWeekPost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start screen and its two lists. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ProxyServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test points http.proxyHost and http.proxyPort at its own port and
        // starts with an empty request log and answer map.
        server = new ProxyServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    public static Fragment tab(MainActivity activity, int position) {
        // FragmentPagerAdapter stores page fragments under the tag android:switcher:<pager
        // id>:<position>. This returns null until the pager has built that position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    public static RecyclerView list(MainActivity activity, int position) {
        return tab(activity, position).getView().findViewById(R.id.recycler_view);
    }

    static void refresh(MainActivity activity, int position) throws Exception {
        // mListener is private in the support SwipeRefreshLayout, so reflection reaches the
        // listener that a pull gesture would call, and onRefresh is invoked without any touch
        // events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab(activity, position).getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    static String text(RecyclerView list, int position, int id) {
        // Throws NullPointerException when no view holder is bound at that position yet, or when
        // the row lacks the view, as an ad row lacks imagetitle.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsThisWeekAndNowPlayingTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("This Week", tabs.getTabAt(0).getText().toString());
        assertEquals("Now Playing", tabs.getTabAt(1).getText().toString());
        assertTrue(tab(activity, 0) instanceof Fragment_ThisWeekPost);
        assertTrue(tab(activity, 1) instanceof Fragment_NowPlayingPost);
    }

    @Test
    public void thisWeekPagesUntilAnEmptyPageAndRefreshes() throws Exception {
        // The first page has six rows with an ad fifth, so the next page asks for startrow=6, the
        // count of all rows received. The startrow=2 answer serves the page that follows the later
        // refresh.
        server.answer("upcoming_thisweek.php?startrow=0", rows(movie(1), movie(2), movie(3), movie(4), AD, movie(5)))
                .answer("upcoming_thisweek.php?startrow=6", "[]")
                .answer("upcoming_thisweek.php?startrow=2", "[]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity, 0);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Movie 1", text(list, 0, R.id.imagetitle));
        assertEquals("2026-12-01", text(list, 0, R.id.img_releasetext));
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(0));
        // A movie row takes one span and the ad row at index 4 takes two.
        assertEquals(2, spans.getSpanSize(4));
        // No next page is requested before the list is scrolled near its end.
        assertEquals(0, server.count("startrow=6"));

        // Scrolling to the last row asks for startrow=6. Its empty answer must leave the list at
        // six rows.
        list.scrollToPosition(5);
        waitUntil(() -> server.count("startrow=6") == 1 && list.getAdapter().getItemCount() == 6);
        // The pause, together with the count of one checked below, shows that an empty page stops
        // paging and no second startrow=6 request follows.
        Thread.sleep(200);
        waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        assertEquals(1, server.count("startrow=6"));

        // The refresh reloads startrow=0, which now holds two rows. The page after it asks for
        // startrow=2, so the offset restarts from the refreshed rows.
        server.answer("upcoming_thisweek.php?startrow=0", rows(movie(7), movie(8)));
        refresh(activity, 0);
        waitUntil(() -> server.count("startrow=2") == 1 && list.getAdapter().getItemCount() == 2);
        // Two this-week startrow=0 requests are made: the first load and the refresh.
        assertEquals(2, server.count("thisweek.php?startrow=0"));
        assertEquals("Movie 7", text(list, 0, R.id.imagetitle));
    }

    @Test
    public void nowPlayingAsksForTheNextPageAtTheEnd() throws Exception {
        // The pages hold six rows, then one, then none. The request for startrow=7 shows the
        // offset grows by the rows received, 6 + 1.
        server.answer("upcoming_nowplaying.php?startrow=0", rows(movie(1), movie(2), movie(3), movie(4), movie(5), movie(6)))
                .answer("upcoming_nowplaying.php?startrow=6", rows(movie(7)))
                .answer("upcoming_nowplaying.php?startrow=7", "[]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity, 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        // The seventh row is appended after the six rows already loaded.
        waitUntil(() -> server.count("nowplaying.php?startrow=6") == 1 && list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitUntil(() -> list.findViewHolderForAdapterPosition(6) != null);
        assertEquals("Movie 7", text(list, 6, R.id.imagetitle));
    }

    @Test
    public void failedFirstPageAndRefreshStopTheSpinnersAndSaySo() throws Exception {
        // No answers are set, so every request gets a 404.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int tab = 0; tab < 2; tab++) {
            View view = tab(activity, tab).getView();
            // A failed first page has to hide the central progress bar, and the failed refresh
            // that follows has to stop the swipe spinner.
            waitUntil(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            refresh(activity, tab);
            waitUntil(() -> !((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        }
        // Four startrow=0 requests are made: a first load and a refresh on each of the two tabs.
        assertEquals(4, server.count("startrow=0"));
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageArrivingAfterARefreshIsDroppedAndAFailedPageDropsItsProgressRow() throws Exception {
        // ".php?startrow=0" matches both tabs' first pages. The startrow=6 page is marked slow, so
        // its body comes 500 ms late.
        server.answer(".php?startrow=0", rows(movie(1), movie(2), movie(3), movie(4), movie(5), movie(6)))
                .answer(".php?startrow=6", rows(movie(7), movie(8))).slow = ".php?startrow=6";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = list(activity, tab);
            String next = (tab == 0 ? "thisweek" : "nowplaying") + ".php?startrow=";
            waitUntil(() -> list.getAdapter().getItemCount() == 6);
            list.scrollToPosition(5);
            // More than six rows means a row was added while the next page loads.
            waitUntil(() -> list.getAdapter().getItemCount() > 6);
            // Page 6 comes back while the main looper stands still, so its reply waits behind the refresh.
            while (server.count(next + "6") == 0) Thread.sleep(20);
            // 800 ms outlasts the 500 ms body delay, so the stale reply is in before the refresh
            // starts.
            Thread.sleep(800);
            // The refresh gets one row, Movie 9, so a final count of one means rows 7 and 8 from
            // the stale page were not added. The startrow=1 page that follows matches no part,
            // gets a 404, and the row added for it must go again.
            server.answer(".php?startrow=0", rows(movie(9)));
            refresh(activity, tab);
            waitUntil(() -> server.count(next + "1") == 1 && list.getAdapter().getItemCount() == 1);
            assertEquals("Movie 9", text(list, 0, R.id.imagetitle));
        }
    }
}
