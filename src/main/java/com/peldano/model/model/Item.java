/*
 * Gson model wrapping a single Children_ under the JSON key children, reached through its getter
 * and setter.
 */
package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @Expose
    @SerializedName("children")
    private Children_ children;

    public Children_ getChildren() {
        return children;
    }

    public void setChildren(Children_ children) {
        this.children = children;
    }
}
