/*
 * Gson model for the IsBarcodeFeatureEnabled flag, kept as a boxed Boolean so a missing key reads
 * as null rather than false.
 */
package com.peldano.model.fusion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Features {

    @Expose
    @SerializedName("IsBarcodeFeatureEnabled")
    public Boolean IsBarcodeFeatureEnabled;

    @Override
    public String toString() {
        return "Features{" +
                "IsBarcodeFeatureEnabled=" + IsBarcodeFeatureEnabled +
                '}';
    }
}
