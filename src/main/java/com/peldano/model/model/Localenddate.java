package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Localenddate {

    @Expose
    @SerializedName("attribs")
    private Attribs attribs;
    @Expose
    @SerializedName("text")
    private String text;

    public Attribs getAttribs() {
        return attribs;
    }

    public String getText() {
        return text;
    }
}
