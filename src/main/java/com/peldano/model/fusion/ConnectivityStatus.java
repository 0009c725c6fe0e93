/*
 * Gson model for one CanConnect flag; the boxed Boolean stays null when the key is absent from the
 * JSON.
 */
package com.peldano.model.fusion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConnectivityStatus {

    @Expose
    @SerializedName("CanConnect")
    public Boolean CanConnect;

    @Override
    public String toString() {
        return "ConnectivityStatus{" +
                "CanConnect=" + CanConnect +
                '}';
    }
}
