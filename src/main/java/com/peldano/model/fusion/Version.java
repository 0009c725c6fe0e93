/*
 * Gson model for a Major.Minor.Patch version read from JSON keys of the same names; boxed Integers
 * leave absent parts null, so toString can print, for example, Version{Major=2, Minor=0,
 * Patch=null}.
 */
package com.peldano.model.fusion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @Expose
    @SerializedName("Major")
    public Integer Major;
    @Expose
    @SerializedName("Minor")
    public Integer Minor;
    @Expose
    @SerializedName("Patch")
    public Integer Patch;

    @Override
    public String toString() {
        return "Version{" +
                "Major=" + Major +
                ", Minor=" + Minor +
                ", Patch=" + Patch +
                '}';
    }
}
