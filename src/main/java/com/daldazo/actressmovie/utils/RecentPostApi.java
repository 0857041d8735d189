package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.actress_stills.latest.LatestPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A Call can run only once; clone it to repeat a request with the same startrow.
 */
public interface RecentPostApi {

    // Request method and URL specified in the annotation
    @GET("actress_recent.php")
    Call<List<LatestPost_Model>> getMovies(@Query("startrow") int startrow);
}
