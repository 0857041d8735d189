/*
 * Serializable post row of string fields; the constructor sets only type, leaving the rest null.
 */
package com.daldazo.actressmovie.actress_stills.popular;

import java.io.Serializable;

public class PopularPost_Model implements Serializable
{
    String post_id, post_title, post_likes, post_imgurl, post_fullurl, type2, type;

    public PopularPost_Model(String type)
    {
        this.type = type;
    }
}
