package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.actress_stills.atoz.AtoZPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The path is relative, so it resolves against the Retrofit base URL, which must end in "/".
 */
public interface AtoZPostApi {

    // Request method and URL specified in the annotation
    @GET("actress_atoz.php")
    Call<List<AtoZPost_Model>> getMovies(@Query("startrow") int startrow);
}
