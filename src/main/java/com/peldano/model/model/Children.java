/*
 * Gson-mapped holder of the JSON "item" array as a list of Item.
 */
package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Children {

    @Expose
    @SerializedName("item")
    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }
}
