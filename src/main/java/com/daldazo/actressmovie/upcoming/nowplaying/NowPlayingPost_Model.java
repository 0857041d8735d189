/*
 * Holds one row's fields as strings; the constructor sets only type, leaving type2 (the row-kind
 * selector) null.
 */
package com.daldazo.actressmovie.upcoming.nowplaying;

import java.io.Serializable;

public class NowPlayingPost_Model implements Serializable
{
    String post_id, post_title, post_likes, release_date, post_imgurl, post_fullurl, type2, type;

    public NowPlayingPost_Model(String type)
    {
        this.type = type;
    }
}
