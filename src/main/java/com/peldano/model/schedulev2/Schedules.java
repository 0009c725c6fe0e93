/*
 * Root of the Gson-mapped schedule: a list of categories, each holding days, and each day holding
 * scheduled activities.
 */
package com.peldano.model.schedulev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Schedules {

    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
