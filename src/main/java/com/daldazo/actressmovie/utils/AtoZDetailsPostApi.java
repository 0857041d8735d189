/*
 * Declares a Retrofit GET endpoint that fetches a list of A-to-Z detail posts for a given sort
 * value and startrow.
 */
package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.actress_stills.atozdetails.AtoZDetailsPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calling getMovies only builds a Call; nothing is sent until the caller executes or enqueues it.
 */
public interface AtoZDetailsPostApi {

    // Request method and URL specified in the annotation
    @GET("actress_atozdetails.php")
    Call<List<AtoZDetailsPost_Model>> getMovies(@Query("sort") String sort, @Query("startrow") int startrow);
}
