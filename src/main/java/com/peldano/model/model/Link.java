/*
 * Gson model pairing an attribs object with a text string, both private and reached through
 * getters and setters that store and return values unchanged.
 */
package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Link {

    @Expose
    @SerializedName("attribs")
    private Attribs attribs;
    @Expose
    @SerializedName("text")
    private String text;

    public Attribs getAttribs() {
        return attribs;
    }

    public void setAttribs(Attribs attribs) {
        this.attribs = attribs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
