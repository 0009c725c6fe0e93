/*
 * Gson-mapped schedule category: its name, read from "category", and its list of days, read from
 * "days".
 */
package com.peldano.model.schedulev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("days")
    @Expose
    private List<Day> days;

    public String getCategory() {
        return category;
    }

    public List<Day> getDays() {
        return days;
    }
}
