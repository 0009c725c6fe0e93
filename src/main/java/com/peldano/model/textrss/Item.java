/*
 * One feed item whose only content is its children object, bound by Gson from the children key.
 */
package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("children")
    @Expose
    private Children_ children;

    public Children_ getChildren() {
        return children;
    }

    public void setChildren(Children_ children) {
        this.children = children;
    }

}
