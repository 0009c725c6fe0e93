/*
 * Declares the Retrofit calls to the Fusion API: a form-posted token request, GET calls for
 * version, barcode IDs, features and IDs that each send the Authorization header value passed in
 * by the caller, and a connectivity check.
 */
package com.peldano.retro.service;

import com.peldano.model.fusion.AppBarcodeID;
import com.peldano.model.fusion.ConnectivityStatus;
import com.peldano.model.fusion.Features;
import com.peldano.model.fusion.ID;
import com.peldano.model.fusion.Token;
import com.peldano.model.fusion.Version;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FusionService {

    @FormUrlEncoded
    @POST("/Token")
    Call<Token> Token(@Field("grant_type") String grant_type,
                      @Field("username") String username,
                      @Field("password") String password);

    @GET("/api/FusionGo/GetApiVersion")
    Call<Version> GetApiVersion(@Header("Authorization") String authorizationToken);

    @GET("/api/FusionGo/GetAppBarcodeID")
    Call<List<AppBarcodeID>> GetAppBarcodeID(@Header("Authorization") String authorizationToken);

    /**
     * The only call here that is sent without an Authorization header.
     */
    @GET("/api/FusionGo/GetConnectivityStatus")
    Call<ConnectivityStatus> GetConnectivityStatus();

    @GET("/api/FusionGo/GetFeatures")
    Call<Features> GetFeatures(@Header("Authorization") String authorizationToken);

    @GET("/api/FusionGo/GetIDs")
    Call<List<ID>> GetIDs(@Header("Authorization") String authorizationToken);
}
