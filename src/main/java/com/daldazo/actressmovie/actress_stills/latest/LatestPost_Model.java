/*
 * Serializable post row of string fields; the constructor sets only type, leaving the rest null.
 */
package com.daldazo.actressmovie.actress_stills.latest;

import java.io.Serializable;

public class LatestPost_Model implements Serializable
{
    String post_id, post_title, post_likes, post_imgurl, post_fullurl, type2, type;

    public LatestPost_Model(String type)
    {
        this.type = type;
    }
}
