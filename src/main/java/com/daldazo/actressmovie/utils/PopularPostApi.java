package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.actress_stills.popular.PopularPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The response body must be a list that the configured converter can turn into PopularPost_Model
 * objects.
 */
public interface PopularPostApi {

    // Request method and URL specified in the annotation
    @GET("actress_popular.php")
    Call<List<PopularPost_Model>> getMovies(@Query("startrow") int startrow);
}
