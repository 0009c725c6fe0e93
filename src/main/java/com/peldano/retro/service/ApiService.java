/*
 * Declares the Retrofit endpoints the app calls on its school content server. Retrofit builds the
 * implementation, and each method only returns a Call, which the caller must execute or enqueue
 * before any request is sent. Several methods share the /schools/download.php endpoint and differ
 * only in the file query value and the model the body is decoded into, so the file argument chosen
 * by the caller has to fit the declared return type. The two getschedulejson methods hit the same
 * URL and decode it into two models. The segmented notification categories are read with GET and
 * written back with PUT on the same device path.
 */
package com.peldano.retro.service;

import com.peldano.fragment.drawerfragments.NotificationDataReceiveModel;
import com.peldano.fragment.drawerfragments.PushNotificationDataSendModel;
import com.peldano.model.Intramural.IntramuralCategories;
import com.peldano.model.ads.Ads;
import com.peldano.model.closures.ClosureReasons;
import com.peldano.model.clubs.Clubs;
import com.peldano.model.facilities.Facilities;
import com.peldano.model.notifications.Notifications;
import com.peldano.model.occupancy.OccupancyResponse;
import com.peldano.model.programs.ProgramCategories;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.model.textrss.TextRSS;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API Service interface representing the API's used in the android app.
 */
public interface ApiService {


    //Closures
    @GET("/schools/download.php")
    Call<ClosureReasons> getClosures(@Query("schoolid") String schoolid,
                                     @Query("version") String version,
                                     @Query("device") String device,
                                     @Query("file") String file);

    //Clubs
    @GET("/schools/download.php")
    Call<Clubs> getClubs(@Query("schoolid") String schoolid,
                         @Query("version") String version,
                         @Query("device") String device,
                         @Query("file") String file);

    //Ads
    @GET("/schools/download.php")
    Call<Ads> getAds(@Query("schoolid") String schoolid,
                     @Query("version") String version,
                     @Query("device") String device,
                     @Query("file") String file);

    //Facilities
    @GET("/schools/download.php")
    Call<Facilities> getFacilities(@Query("schoolid") String schoolid,
                                   @Query("version") String version,
                                   @Query("device") String device,
                                   @Query("file") String file);

    //Text RSS
    @GET("/api/getschedulejson/{SCHOOL_ID}")
    Call<TextRSS> getTextRssSchedules(@Path("SCHOOL_ID") String schoolid);

    //RSS Schedule
    @GET("/api/getschedulejson/{SCHOOL_ID}")
    Call<RssSchedule> getRssSchedules(@Path("SCHOOL_ID") String schoolid);

    /**
     * The leading slash makes each path resolve from the host of the Retrofit base URL, so any
     * path in the base URL is dropped. Here the school id fills {SCHOOL_ID} and is URL-encoded;
     * for example, schoolid 42 requests /api/schools/42/occupancy-stats. The id is a String here
     * and in the download.php calls, but an int in postLogEvent and getAppMenu, so callers convert
     * it as needed. ResponseBody results elsewhere hand back the raw body for the caller to read
     * and close.
     */
    @GET("/api/schools/{SCHOOL_ID}/occupancy-stats")
    Call<OccupancyResponse> getOccupancyStats(@Path("SCHOOL_ID") String schoolid);


    //Posts feedback to server.
    @GET("/schoolsubmitfeedback.php")
    Call<String> postFeedBack(@Query("school_id") String schoolId,
                              @Query("name") String name,
                              @Query("email") String email,
                              @Query("subject") String subject,
                              @Query("comments") String comments);

    //Log Event
    @GET("/api2/logevent.php")
    Call<ResponseBody> postLogEvent(@Query("message") String message,
                                    @Query("type") String type,
                                    @Query("schoolid") int schoolid);

    // fetch the app menu
    @GET("/api/schools/{SCHOOL_ID}/app-menu/android")
    Call<ResponseBody> getAppMenu(@Path("SCHOOL_ID") int schoolid);


    //CMS IDs
    @GET("/sso/api/barcode.php")
    Call<ResponseBody> getCmsIDs(@Query("id") String id,
            @Header("Authorization") String authorizationToken);


    //Categories for Intramural
    @GET("/schools/download.php")
    Call<IntramuralCategories> getIntramural(@Query("schoolid") String schoolid,
                                             @Query("version") String version,
                                             @Query("device") String device,
                                             @Query("file") String file);

    //Programs
    @GET("/schools/download.php")
    Call<ProgramCategories> getPrograms(@Query("schoolid") String schoolID,
                                        @Query("version") String versionCode,
                                        @Query("device") String deviceType,
                                        @Query("file") String fileNameString);

    //Schedules
    @GET("/schools/download.php")
    Call<Schedules> getSchedules(@Query("schoolid") String schoolId,
                                 @Query("version") String ver,
                                 @Query("device") String device,
                                 @Query("file") String method);

    /*work flow for notifications
    * get segmented push notifications
    * send segmented push notifications with PUT*/

    // GET Segmented Push Notifications
    //token is a device ID
    @GET("/api/devices/{token}/notificationcategories")
    Call<List<NotificationDataReceiveModel>> getSegmentedPushData(@Path("token") String token);

    //Send Segmented Push Notifications
    @PUT("/api/devices/{token}/notificationcategories")
    Call<ResponseBody> sendSegmentedPushData(@Path("token") String token, @Body List<PushNotificationDataSendModel> segmentedPushNotificationsData);

    //Image download
    @GET("/api2/getimage.php")
    Call<ResponseBody> getImage(@Query("guid") String guid);

    //Notifications
    @GET("/schools/download.php")
    Call<Notifications> getNotifications(@Query("schoolid") String schoolid,
                                         @Query("version") String version,
                                         @Query("device") String device,
                                         @Query("file") String file);
}
