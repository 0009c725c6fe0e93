/*
 * Sends requests to the CMS API: fetching a school's ID list with a bearer token, posting
 * feedback, and logging events. GetCmsIDs builds its own Retrofit service for the given URL and
 * lets I/O errors escape. The feedback and event methods use the application-wide service, must
 * run off the UI thread, and turn I/O errors into a Failure holding only the exception message.
 */
package com.peldano.retro;

import android.util.Log;

import com.peldano.RecdApplication;
import com.peldano.model.fusion.ID;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CmsRestClient
{
    /**
     * Builds a new OkHttp client and Retrofit instance on each call, with 30-second connect, read
     * and write timeouts and Gson conversion.
     */
    private static Retrofit getClient(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static ApiService getAPIService(String baseUrl) {
        // The assertion rejects a base URL that ends with a slash.
        Guard.AssertIsTrue(!baseUrl.endsWith("/"), "baseURL must not end with slash.");
        return getClient(baseUrl).create(ApiService.class);
    }

    /**
     * Throws IOException if the request cannot be made; HTTP errors and a denied token come back
     * as a Failure instead.
     */
    public static Result<List<ID>> GetCmsIDs(String SchoolID, String cmsToken, String cmsURL) throws IOException {
        Log.d("print", SchoolID);
        Log.d("print", cmsURL);
        // The token is prefixed with "Bearer " before being passed to getCmsIDs; the call runs
        // synchronously.
        Response<ResponseBody> response = CmsRestClient.getAPIService(cmsURL).getCmsIDs(SchoolID, "Bearer " + cmsToken).execute();
        ResponseBody body = response.body();
        if (body == null)
        {
            String errorBody = response.errorBody().string();
            return new com.peldano.util.functional.Failure<>(errorBody);
        }
        String s = body.string();
        // The denial text is matched inside the body, so a denial that arrives with a successful
        // status still becomes a Failure.
        if(s.contains("Authorization has been denied for this request.")) {
            return new com.peldano.util.functional.Failure<>("Authorization has been denied for this request.");
        }
        // The TypeToken keeps the List<ID> element type, which Gson needs to build ID objects
        // instead of generic maps.
        Type dataType = new TypeToken<List<ID>>(){}.getType();
        List<ID> cmsIDList = new Gson().fromJson(s, dataType);
        return new Success<>(cmsIDList);
    }
    public static Result<String> SendFeedbackEmail(int schoolID, String name, String from
            , String subject, String message) {
        Guard.AssertIsNotNull(name);
        Guard.AssertIsNotNull(from);
        Guard.AssertIsNotNull(subject);
        Guard.AssertIsNotNull(message);
        // schoolID must lie in 0 to 99999 inclusive, and the call must not run on the UI thread
        // because it executes synchronously.
        Guard.AssertIsTrue((0 <= schoolID) && (schoolID <= 99999));
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        ApiService restClient = RecdApplication.getRestAPIService();
        Call<String> call = restClient.postFeedBack(Integer.toString(schoolID), name, from, subject, message);

        Response<String> response;
        try {
            response = call.execute();
            // Non-2xx responses return the server's error body text as the Failure message.
            if (!response.isSuccessful()) {
                return new com.peldano.util.functional.Failure<>(response.errorBody().string());
            }
            return new com.peldano.util.functional.Success<>(response.body());
        } catch (IOException e) {
            return new com.peldano.util.functional.Failure<>(e.getMessage());
        }
    }
    public static Result<String> LogEvent(String name, String details, int schoolID) {
        Guard.AssertIsNotNull(name);
        Guard.AssertIsNotNull(details);
        Guard.AssertIsTrue((0 <= schoolID) && (schoolID <= 99999));
        Guard.AssertIsTrue(!UiToolbox.isUiThread());
        ApiService restClient = RecdApplication.getRestAPIService();
        Call<ResponseBody> call = restClient.postLogEvent(name, details, schoolID);

        Response<ResponseBody> response;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                return new com.peldano.util.functional.Failure<>(response.errorBody().string());
            }
            // A successful response's body is read in full as text and returned.
            return new com.peldano.util.functional.Success<>(response.body().string());
        } catch (IOException e) {
            return new com.peldano.util.functional.Failure<>(e.getMessage());
        }
    }
}
