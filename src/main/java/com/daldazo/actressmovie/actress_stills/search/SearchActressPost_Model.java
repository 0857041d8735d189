/*
 * Serializable post row of string fields; the constructor sets only type, leaving the others null.
 */
package com.daldazo.actressmovie.actress_stills.search;

import java.io.Serializable;

public class SearchActressPost_Model implements Serializable
{
    String post_id, post_title, post_likes, post_imgurl, post_fullurl, type2, type;

    public SearchActressPost_Model(String type)
    {
        this.type = type;
    }
}
