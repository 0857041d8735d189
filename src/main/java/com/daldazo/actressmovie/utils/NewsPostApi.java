package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.news.NewsPost_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * getMovies only builds a Call; no request is made until it is executed or enqueued.
 */
public interface NewsPostApi {

    // Request method and URL specified in the annotation
    @GET("news_recent.php")
    Call<List<NewsPost_Model>> getMovies(@Query("startrow") int startrow);
}
