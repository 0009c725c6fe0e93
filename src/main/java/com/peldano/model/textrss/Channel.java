/*
 * Gson-mapped RSS channel holding only the JSON "children" object.
 */
package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel {

    @SerializedName("children")
    @Expose
    private Children children;

    public Children getChildren() {
        return children;
    }
}
