package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.upcoming.nowplaying.NowPlayingPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The path has no leading slash; adding one would drop any path segment in the base URL.
 */
public interface Upcoming_NowPlayingPostApi {

    // Request method and URL specified in the annotation
    @GET("upcoming_nowplaying.php")
    Call<List<NowPlayingPost_Model>> getMovies(@Query("startrow") int startrow);
}
