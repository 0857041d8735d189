/*
 * Serializable post row of strings; the constructor sets only type, the rest staying null.
 */
package com.daldazo.actressmovie.news;

import java.io.Serializable;

public class NewsPost_Model implements Serializable
{
    String post_id, post_title, post_likes, post_imgurl, post_fullurl, type2, type;

    public NewsPost_Model(String type)
    {
        this.type = type;
    }
}
