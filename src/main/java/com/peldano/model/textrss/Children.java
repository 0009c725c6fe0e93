/*
 * Gson-mapped holder of the JSON "item" array as a list of Item.
 */
package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Children {

    @SerializedName("item")
    @Expose
    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }
}
