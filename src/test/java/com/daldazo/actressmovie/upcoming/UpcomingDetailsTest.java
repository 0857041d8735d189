/*
 * Robolectric tests of movie details, voting and trailers. setUp answers the this-week list with
 * one movie and an empty next page, so the start screen yields a single row to tap. details builds
 * a movie_details reply with a chosen rating and vote total, and open starts the details activity
 * from an intent and waits until rootview1 shows. The tests cover tapping a row, voting by touch,
 * an unrated movie and a failed vote, and trailer buttons on both tabs and on the details screen.
 * They also check that repeated requests start no new Volley dispatcher threads.
 */
package com.daldazo.actressmovie.upcoming;

import static com.daldazo.actressmovie.MainActivityTest.list;
import static com.daldazo.actressmovie.ProxyServer.HOST;
import static com.daldazo.actressmovie.ProxyServer.movie;
import static com.daldazo.actressmovie.ProxyServer.rows;
import static com.daldazo.actressmovie.ProxyServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.daldazo.actressmovie.MainActivity;
import com.daldazo.actressmovie.ProxyServer;
import com.daldazo.actressmovie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Movie details, votes and trailers. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingDetailsTest {
    private static final String API = HOST + "/upcoming/movies/tamil/api/v1.0/";
    private ProxyServer server;

    @Before
    public void setUp() throws Exception {
        // Answering startrow=1 with [] ends paging after the single row, so the list settles at
        // one item.
        server = new ProxyServer().answer("upcoming_thisweek.php?startrow=0", rows(movie(1)))
                .answer("upcoming_thisweek.php?startrow=1", "[]");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static String details(String rate, String total) {
        // trailer_2 is JSON null, and the row test expects only the first trailer frame to show.
        return "{\"release_date\":\"2026-12-18\",\"actor_name\":\"Arun\",\"actress_name\":\"Meera\",\"director_name\":\"Karthik\","
                + "\"music_director\":\"Ilango\",\"genre_name\":\"Drama\",\"trailer_1\":\"tr1\",\"trailer_2\":null,"
                + "\"movie_rate\":\"" + rate + "\",\"movie_ratetotal\":\"" + total + "\"}";
    }

    private static String text(UpcomingDetails_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; a started request queue runs its own, so
        // an unchanged count shows a request reused an existing queue.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private static void touch(RatingBar bar, float x) {
        // A single ACTION_UP at x with y of 1. In the vote test, x at 0.7 of the bar's width is
        // expected to send vote=4 and the full width vote=5.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private UpcomingDetails_Activity open(Intent intent) throws Exception {
        UpcomingDetails_Activity activity = Robolectric.buildActivity(UpcomingDetails_Activity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.rootview1).getVisibility() == View.VISIBLE);
        return activity;
    }

    private RecyclerView firstPage(MainActivity main) throws Exception {
        RecyclerView list = list(main, 0);
        // Waits for the startrow=1 request as well, so the empty page has arrived and the one-row
        // list is final.
        waitUntil(() -> server.count("thisweek.php?startrow=1") == 1 && list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void tapOnAMovieRowOpensItsDetails() throws Exception {
        server.answer("movie_details.php?postid=1", details("3.5", "2"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A click on the row's item view starts the details activity, whose intent is then taken
        // from the main activity's started-activity queue.
        firstPage(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        UpcomingDetails_Activity activity = open(shadowOf(main).getNextStartedActivity());

        assertTrue(server.requests.contains(API + "movie_details.php?postid=1"));
        assertEquals("Movie 1", activity.getSupportActionBar().getTitle());
        int[] ids = {R.id.release_date, R.id.actor_name, R.id.actress_name, R.id.director_name, R.id.musicdirector_name,
                R.id.genre_name, R.id.ratingtext, R.id.movie_ratetotal};
        String[] values = {"2026-12-18", "Arun", "Meera", "Karthik", "Ilango", "Drama", "3.5", "2"};
        // Each view shows its field as sent: ratingtext shows movie_rate and movie_ratetotal shows
        // the vote total.
        for (int i = 0; i < ids.length; i++) assertEquals(values[i], text(activity, ids[i]));
        assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frametrailer1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frametrailer2).getVisibility());
    }

    @Test
    public void touchOnTheRatingBarSendsTheVoteAndShowsTheNewRating() throws Exception {
        // The vote reply carries a new rate of 3.5 over 2 votes.
        server.answer("movie_details.php?postid=1", details("3.0", "1"))
                .answer("addrate.php?postid=1&vote=4", "{\"movie_rate\":\"3.5\",\"movie_ratetotal\":\"2\"}");
        UpcomingDetails_Activity activity = open(new Intent().putExtra("POST_ID", "1"));
        // Re-answered after open with the voted numbers, because the test expects a details reload
        // after the vote.
        server.answer("movie_details.php?postid=1", details("3.5", "2"));
        RatingBar bar = activity.findViewById(R.id.ratingBar);
        // A touch only lands once the bar is laid out with a width.
        waitUntil(() -> bar.getWidth() > 0);
        // Baseline of dispatcher threads, taken before the first vote.
        long threads = volleyThreads();

        // Touching at 70% of the width should send vote=4.
        touch(bar, bar.getWidth() * 0.7f);
        waitUntil(() -> text(activity, R.id.ratingtext).equals("3.5"));
        assertTrue(server.requests.contains(API + "addrate.php?postid=1&vote=4"));
        // Two details requests: the opening load and a reload after the vote.
        assertEquals(2, server.count("movie_details.php?postid=1"));
        assertEquals("2", text(activity, R.id.movie_ratetotal));
        assertEquals(threads, volleyThreads());

        // A touch at the full width asks for vote=5 and a third details load.
        touch(bar, bar.getWidth());
        waitUntil(() -> server.count("movie_details.php?postid=1") == 3);
        assertTrue(server.requests.contains(API + "addrate.php?postid=1&vote=5"));
    }

    @Test
    public void unratedMovieShowsItsDetailsAndAFailedVoteClosesTheWaitDialog() throws Exception {
        // An empty movie_rate with zero votes still lets every other field fill, and the bar shows
        // 0.
        server.answer("movie_details.php?postid=1", details("", "0"));
        UpcomingDetails_Activity activity = open(new Intent().putExtra("POST_ID", "1"));
        RatingBar bar = activity.findViewById(R.id.ratingBar);
        assertEquals(0f, bar.getRating(), 0);
        assertEquals("Drama", text(activity, R.id.genre_name));

        // With the server stopped, the vote request fails.
        server.stop();
        waitUntil(() -> bar.getWidth() > 0);
        touch(bar, 1);
        // A wait dialog shows at once on the touch and must close on failure, with the
        // connection_error toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trailerButtonsOpenTheTrailer() throws Exception {
        // The parts cover gettrailer for post 1, details at a zero rate, and a now-playing list of
        // movie 2 that ends at startrow=1.
        server.answer("gettrailer.php?postid=1", "{\"youtube_trailer\":\"abc\"}").answer("movie_details.php?postid=1", details("0", "0"))
                .answer("upcoming_nowplaying.php?startrow=0", rows(movie(2))).answer("upcoming_nowplaying.php?startrow=1", "[]");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The trailer button on this-week row 0 requests gettrailer for post 1 and then starts
        // Trailer_Activity, so the test waits for a started activity.
        firstPage(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_trailer).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(server.requests.contains(API + "gettrailer.php?postid=1"));
        // Trailer_Activity is titled Movie 1 and loads the embed URL for the abc id from the
        // gettrailer reply.
        Trailer_Activity trailer = Robolectric.buildActivity(Trailer_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Movie 1", trailer.getSupportActionBar().getTitle());
        assertEquals("https://www.youtube.com/embed/abc", shadowOf((WebView) trailer.findViewById(R.id.webView)).getLastLoadedUrl());

        // The now-playing row for movie 2 fetches its trailer from the same gettrailer endpoint.
        RecyclerView nowPlaying = list(main, 1);
        waitUntil(() -> server.count("nowplaying.php?startrow=1") == 1 && nowPlaying.getAdapter().getItemCount() == 1);
        View button = nowPlaying.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_trailer);
        button.performClick();
        waitUntil(() -> server.requests.contains(API + "gettrailer.php?postid=2"));
        // A second click on the same button must send a second request without adding Volley
        // threads.
        long threads = volleyThreads();
        button.performClick();
        waitUntil(() -> server.count("gettrailer.php?postid=2") == 2);
        assertEquals(threads, volleyThreads());

        UpcomingDetails_Activity activity = open(new Intent().putExtra("POST_ID", "1"));
        activity.findViewById(R.id.img_trailer1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Trailer_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tr1", intent.getStringExtra("YOUTUBE_TRILER"));
    }

    @Test
    public void failedTrailerRequestOnThisWeekClosesTheWaitDialog() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // img_trailertext also starts a trailer request; gettrailer has no answer here, so it gets
        // a 404.
        firstPage(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_trailertext).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.count("gettrailer.php?postid=1"));
        // The failed request starts nothing and shows the connection_error toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }
}
