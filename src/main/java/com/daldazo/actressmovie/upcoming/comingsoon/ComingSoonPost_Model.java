/*
 * Serializable post row of strings, release date included; the constructor sets only type, the
 * others stay null.
 */
package com.daldazo.actressmovie.upcoming.comingsoon;

import java.io.Serializable;

public class ComingSoonPost_Model implements Serializable
{
    String post_id, post_title, post_likes, release_date, post_imgurl, post_fullurl, type2, type;

    public ComingSoonPost_Model(String type)
    {
        this.type = type;
    }
}
