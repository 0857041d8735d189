/*
 * Checks that each Retrofit post interface asks for the expected URL and turns the server's JSON
 * rows into models. Before each test a ProxyServer answers every ".php" path with the same two
 * rows, POST then AD, and records each URL it receives. check runs one call, then compares the
 * newest recorded URL and both parsed rows. The server is stopped after each test.
 */
package com.daldazo.actressmovie.utils;

import static com.daldazo.actressmovie.ProxyServer.AD;
import static com.daldazo.actressmovie.ProxyServer.HOST;
import static com.daldazo.actressmovie.ProxyServer.rows;
import static org.junit.Assert.assertEquals;

import com.daldazo.actressmovie.BuildConfig;
import com.daldazo.actressmovie.ProxyServer;
import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The API interfaces whose screens are not in the app, each on its BuildConfig base URL. */
@RunWith(RobolectricTestRunner.class)
public class PostApiTest {
    /**
     * Both field names and their order matter here. check writes the parsed model back to JSON
     * with Gson and compares the text exactly, so the model must give back these same fields in
     * this order.
     */
    private static final String POST = "{\"post_id\":\"9\",\"post_title\":\"Nine\",\"post_likes\":\"3\","
            + "\"post_imgurl\":\"i.png\",\"post_fullurl\":\"f.png\",\"type2\":\"post\"}";
    private ProxyServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProxyServer().answer(".php", rows(POST, AD));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static <S> S create(String baseUrl, Class<S> api) {
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(api);
    }

    /**
     * execute runs the call synchronously. Only the latest recorded request is compared, so each
     * check has to come straight after its own call.
     */
    private void check(Call<? extends List<?>> call, String url) throws Exception {
        List<?> posts = call.execute().body();
        assertEquals(url, server.requests.get(server.requests.size() - 1));
        assertEquals(2, posts.size());
        assertEquals(POST, new Gson().toJson(posts.get(0)));
        assertEquals(AD, new Gson().toJson(posts.get(1)));
    }

    @Test
    public void eachInterfaceAsksItsPathAndReturnsTheRowsAsModels() throws Exception {
        String stills = HOST + "/stills/actress-stills/api/v1.0/";
        check(create(BuildConfig.API_URL, RecentPostApi.class).getMovies(10), stills + "actress_recent.php?startrow=10");
        check(create(BuildConfig.API_URL, PopularPostApi.class).getMovies(0), stills + "actress_popular.php?startrow=0");
        check(create(BuildConfig.API_URL, AtoZPostApi.class).getMovies(20), stills + "actress_atoz.php?startrow=20");
        check(create(BuildConfig.API_URL, AtoZDetailsPostApi.class).getMovies("B", 0), stills + "actress_atozdetails.php?sort=B&startrow=0");
        // A null sort argument drops the sort parameter from the query, because Retrofit leaves
        // out null query values.
        check(create(BuildConfig.API_URL, AtoZDetailsPostApi.class).getMovies(null, 0), stills + "actress_atozdetails.php?startrow=0");
        // The space in the search text is sent percent-encoded, as %20.
        check(create(BuildConfig.API_URL, SearchActressPostApi.class).getMovies("two words", 0), stills + "actress_search.php?search=two%20words&startrow=0");
        check(create(BuildConfig.NEWSAPI_URL, NewsPostApi.class).getMovies(0), HOST + "/news/tamil/api/v1.0/news_recent.php?startrow=0");
        check(UpcomingServiceGenerator.createService(Upcoming_ComingSoonPostApi.class).getMovies(0),
                HOST + "/upcoming/movies/tamil/api/v1.0/upcoming_comingsoon.php?startrow=0");
    }
}
