package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.upcoming.thisweek.ThisWeekPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The query names must match what upcoming_thisweek.php reads, because Retrofit sends them exactly
 * as written.
 */
public interface Upcoming_thisweekPostApi {

    // Request method and URL specified in the annotation
    @GET("upcoming_thisweek.php")
    Call<List<ThisWeekPost_Model>> getMovies(@Query("startrow") int startrow);
}
