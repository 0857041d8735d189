/*
 * Declares a Retrofit GET endpoint that returns actress search results as a list for a search text
 * and startrow value.
 */
package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.actress_stills.search.SearchActressPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit appends both arguments as URL query parameters and leaves out a search argument that is
 * null.
 */
public interface SearchActressPostApi {

    // Request method and URL specified in the annotation
    @GET("actress_search.php")
    Call<List<SearchActressPost_Model>> getMovies(@Query("search") String search, @Query("startrow") int startrow);
}
