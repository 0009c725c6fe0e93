/*
 * Gson model for a barcode id number and its type name; @SerializedName binds each field to its
 * capitalized JSON key.
 */
package com.peldano.model.fusion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppBarcodeID {

    @Expose
    @SerializedName("AppBarcodeIdNumber")
    public String AppBarcodeIdNumber;
    @Expose
    @SerializedName("TypeName")
    public String TypeName;

    @Override
    public String toString() {
        // Labels the number as AppBarcodeID rather than by its field name.
        return "AppBarcodeID{" +
                "AppBarcodeID='" + AppBarcodeIdNumber + '\'' +
                ", TypeName='" + TypeName + '\'' +
                '}';
    }
}
