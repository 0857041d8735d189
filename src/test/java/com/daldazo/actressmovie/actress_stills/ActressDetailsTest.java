/*
 * Robolectric tests of ActressDetails_Activity. The activity opens with POST_ID, POST_TITLE,
 * POST_LIKES and IMG_POSITION extras and loads actress_details.php for that post through
 * ProxyServer. setUp answers post 5 with four picture URLs, picture_img0 to picture_img3, which
 * are unique to each test instance. The tests check the shown image and its counters, the bounds
 * of previous and next, liking through the local table and the server, sharing, downloading and
 * reporting. The LegacyStorageRequest shadow lets the download destination folder be created.
 */
package com.daldazo.actressmovie.actress_stills;

import static com.daldazo.actressmovie.ProxyServer.HOST;
import static com.daldazo.actressmovie.ProxyServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldazo.actressmovie.ProxyServer;
import com.daldazo.actressmovie.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** The actress still viewer: the image at a position, previous / next, like, share, download, report. */
@RunWith(RobolectricTestRunner.class)
public class ActressDetailsTest {
    private ProxyServer server;
    // Image names differ in each test, since Picasso keeps loaded images in memory.
    private final String image = HOST + "/images/s" + System.nanoTime() + "_";

    @Before
    public void setUp() throws Exception {
        StringBuilder pictures = new StringBuilder();
        // Each step appends ,"picture_img<i>":"<image><i>.png" after post_count inside the same
        // JSON object, which is why every entry starts with a comma.
        for (int i = 0; i <= 3; i++) pictures.append(",\"picture_img").append(i).append("\":\"").append(image).append(i).append(".png\"");
        // post_count is "3" while the pictures run from 0 to 3, and the tests below treat position
        // 3 as the last.
        server = new ProxyServer().answer("actress_details.php?postid=5",
                "{\"posts\":[{\"post_id\":\"5\",\"post_title\":\"Star\",\"post_likes\":\"12\",\"post_count\":\"3\"" + pictures + "}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static ActressDetails_Activity start(String position) {
        // setup() runs create, start and resume. POST_ID 5 matches the answer in setUp, and
        // IMG_POSITION is passed as a String.
        return Robolectric.buildActivity(ActressDetails_Activity.class, new Intent().putExtra("POST_ID", "5")
                .putExtra("POST_TITLE", "Star").putExtra("POST_LIKES", "12").putExtra("IMG_POSITION", position)).setup().get();
    }

    private static ActressDetails_Activity shown(String position) throws Exception {
        ActressDetails_Activity activity = start(position);
        // rootview1 turning visible is the sign that the details reply has been applied; start
        // alone returns before that.
        waitUntil(() -> activity.findViewById(R.id.rootview1).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(ActressDetails_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(ActressDetails_Activity activity) {
        // getCreatedFromResId gives the resource the like icon's drawable was made from, so the
        // tests can compare it with ic_like and ic_like2.
        return shadowOf(((ImageView) activity.findViewById(R.id.likeicon)).getDrawable()).getCreatedFromResId();
    }

    private static Intent chosen(ActressDetails_Activity activity) {
        // Takes the next started activity off the queue, checks that it is a chooser and returns
        // the intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheImageAtItsPositionWithTheCountsAround() throws Exception {
        ActressDetails_Activity activity = shown("1");
        // Both the position-1 image and the details URL of post 5 must appear in the request log.
        assertTrue(server.requests.contains(image + "1.png"));
        assertTrue(server.requests.contains(HOST + "/stills/actress-stills/api/v1.0/actress_details.php?postid=5"));
        assertEquals("Star", activity.getSupportActionBar().getTitle());
        assertEquals("Star", text(activity, R.id.img_title));
        assertEquals("12 Likes", text(activity, R.id.liketext));
        // At position 1 prevtext reads 1 and nexttext reads 2; at the last position, 3, nexttext
        // reads 0, as checked below.
        assertEquals("1", text(activity, R.id.prevtext));
        assertEquals("2", text(activity, R.id.nexttext));
    }

    @Test
    public void previousAndNextOpenTheNeighbouringPositionsOnly() throws Exception {
        ActressDetails_Activity activity = shown("1");
        // Next starts a new instance with IMG_POSITION 2 and finishes this one. Previous from
        // position 1 asks for 0.
        activity.findViewById(R.id.nextview).performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("IMG_POSITION"));
        assertTrue(activity.isFinishing());
        activity.findViewById(R.id.prevview).performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("IMG_POSITION"));

        // Position 0 has no previous and position 3 has no next, so a click there starts nothing.
        ActressDetails_Activity first = shown("0");
        first.findViewById(R.id.prevview).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());
        ActressDetails_Activity last = shown("3");
        assertEquals("0", text(last, R.id.nexttext));
        last.findViewById(R.id.nextview).performClick();
        assertNull(shadowOf(last).getNextStartedActivity());
    }

    @Test
    public void likeThenUnlikeFollowsTheLocalTableAndTellsTheServer() throws Exception {
        // The check comes right after start with no wait, because the icon state comes from the
        // local table, which starts this test without the post.
        ActressDetails_Activity activity = start("0");
        assertEquals(R.drawable.ic_like, icon(activity));
        activity.findViewById(R.id.likeicon).performClick();
        assertEquals(R.drawable.ic_like2, icon(activity));
        // 12 likes plus one gives 13 at once on screen; the request to the server is checked
        // afterwards.
        assertEquals("13 Likes", text(activity, R.id.liketext));
        waitUntil(() -> server.requests.contains(HOST + "/stills/actress-stills/api/v1.0/addlikes.php?videoid=5"));

        // A second instance reads the stored like, so its icon starts filled. Unliking takes the
        // passed POST_LIKES of 12 down to 11.
        ActressDetails_Activity again = start("0");
        assertEquals(R.drawable.ic_like2, icon(again));
        again.findViewById(R.id.likeicon).performClick();
        assertEquals(R.drawable.ic_like, icon(again));
        assertEquals("11 Likes", text(again, R.id.liketext));
        waitUntil(() -> server.requests.contains(HOST + "/stills/actress-stills/api/v1.0/removelikes.php?videoid=5"));
    }

    @Test
    public void shareSendsTheShownImageOnly() throws Exception {
        // A null answer gives image 0 a 404 while it still counts as matched, so no PNG is served
        // and no image gets loaded.
        server.answer(image + "0.png", null);
        ActressDetails_Activity unloaded = start("0");
        waitUntil(() -> server.count(image + "0.png") == 1);
        unloaded.findViewById(R.id.shareicon).performClick();
        // With no image loaded, share starts nothing.
        assertNull(shadowOf(unloaded).getNextStartedActivity());

        ActressDetails_Activity activity = shown("1");
        activity.findViewById(R.id.shareicon).performClick();
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared Uri is a path to a non-empty file directly in the public Downloads folder.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.length() > 0);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
    }

    /**
     * The platform as it treats an app that targets SDK 22 (legacy storage): any public folder is
     * made on request. Robolectric's own request takes only the standard folders of SDK 29 targets.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the real Request here, and it is returned so calls can be chained.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            // mkdirs creates the folder when it is missing, and the destination is then set under
            // it.
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadAsksTheDownloadManagerForTheImage() throws Exception {
        ActressDetails_Activity activity = shown("2");
        activity.findViewById(R.id.downloadicon).performClick();
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is made, for the position-2 image, saved as
        // Actress_stills_<digits>.png inside an Actress_stills folder.
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(image + "2.png", request.getUri().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Actress_stills/Actress_stills_\\d+\\.png"));
    }

    @Test
    public void reportMailsTheIdTitleAndImageOnYes() throws Exception {
        ActressDetails_Activity activity = shown("1");
        // The positive button closes the dialog without starting anything. The negative button,
        // below, starts the mail chooser.
        activity.findViewById(R.id.reporticon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.reporticon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());
        // The mail body holds the post id, title and image URL, each followed by CRLF; Uri.decode
        // undoes the escaping in the mailto data.
        assertTrue(Uri.decode(send.getData().toString()).contains("body=5\r\nStar\r\n" + image + "1.png\r\n"));
    }
}
