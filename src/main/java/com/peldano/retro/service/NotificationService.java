package com.peldano.retro.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API Service interface for Notification
 */
public interface NotificationService {

    //Post Registration ID
    @GET("/api/push/register-android")
    Call<ResponseBody> postRegistrationID(@Query("schoolid") String schoolid,
                                          @Query("appname") String appname,
                                          @Query("appversion") String appversion,
                                          @Query("appplatform") String appplatform,
                                          @Query("devicetoken") String devicetoken,
                                          @Query("devicename") String devicename,
                                          @Query("devicemodel") String devicemodel,
                                          @Query("deviceversion") String deviceversion);
}
