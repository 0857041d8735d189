/*
 * Holds one post's fields as strings, as the API calls return them. Its constructor sets only
 * type, so type2 stays null.
 */
package com.daldazo.actressmovie.upcoming.thisweek;

import java.io.Serializable;

public class ThisWeekPost_Model implements Serializable {

    String type;
    String post_id;
    String post_title;
    String post_likes;
    String release_date;
    String post_imgurl;
    String post_fullurl;
    String type2;

    public ThisWeekPost_Model(String type) {
        this.type = type;
    }
}
