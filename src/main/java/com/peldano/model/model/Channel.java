/*
 * Gson-mapped wrapper whose only content is the JSON "children" object.
 */
package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel {

    @Expose
    @SerializedName("children")
    private Children children;

    public Children getChildren() {
        return children;
    }
}
