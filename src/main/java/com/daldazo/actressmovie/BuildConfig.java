package com.daldazo.actressmovie;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String API_URL = "http://www.filmstills.example/stills/actress-stills/api/v1.0/";
  public static final String UPCOMINGAPI_URL = "http://www.filmstills.example/upcoming/movies/tamil/api/v1.0/";
  public static final String NEWSAPI_URL = "http://www.filmstills.example/news/tamil/api/v1.0/";
  public static final String GET_MOVIEDETAILS = "http://www.filmstills.example/upcoming/movies/tamil/api/v1.0/movie_details.php?postid=";
  public static final String GET_TRAILER = "http://www.filmstills.example/upcoming/movies/tamil/api/v1.0/gettrailer.php?postid=";
  public static final String GET_NEWSDETAILS = "http://www.filmstills.example/news/tamil/api/v1.0/news_details.php?postid=";
  public static final String GET_ACTRESSDETAIL = "http://www.filmstills.example/stills/actress-stills/api/v1.0/actress_details.php?postid=";
  public static final String MOVIEADDVOTE = "http://www.filmstills.example/upcoming/movies/tamil/api/v1.0/addrate.php?postid=";
  public static final String APPLICATION_ID = "com.daldazo.actressmovie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String removelikes = "http://www.filmstills.example/stills/actress-stills/api/v1.0/removelikes.php?videoid=";
  public static final String newsaddlikes = "http://www.filmstills.example/news/tamil/api/v1.0/addlikes.php?videoid=";
  public static final String newsremovelikes = "http://www.filmstills.example/news/tamil/api/v1.0/removelikes.php?videoid=";
  public static final String addlikes = "http://www.filmstills.example/stills/actress-stills/api/v1.0/addlikes.php?videoid=";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
