package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category_ {

    @SerializedName("attribs")
    @Expose
    private Attribs attribs;
    @SerializedName("text")
    @Expose
    private String text;

    public Attribs getAttribs() {
        return attribs;
    }

    public String getText() {
        return text;
    }
}
