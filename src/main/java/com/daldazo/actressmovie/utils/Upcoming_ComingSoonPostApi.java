package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.upcoming.comingsoon.ComingSoonPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * startrow is a primitive int, so it is always sent, even when it is 0.
 */
public interface Upcoming_ComingSoonPostApi {

    // Request method and URL specified in the annotation
    @GET("upcoming_comingsoon.php")
    Call<List<ComingSoonPost_Model>> getMovies(@Query("startrow") int startrow);
}
