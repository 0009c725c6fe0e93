package com.peldano.retro;

import android.content.Context;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.retro.service.ApiService;
import com.peldano.retro.service.NotificationService;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.view.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    Context mContext;

    /**
     * Holds whichever Retrofit instance was built last, since setBaseUrl and
     * setNotificationBaseUrl both overwrite it.
     */
    Retrofit restAdapter;
    private ApiService apiService;
    private NotificationService notificationService;
    private OkHttpClient httpClient;

    /**
     * Leaves both services unset; only the two-argument constructor sets them.
     */
    public RestClient(final Context context) {
        mContext = context;
        initHttpClient();
    }

    public RestClient(Context context, String baseURL)
    {
        // Both services are then pointed at the same base URL.
        this(context);

        setBaseUrl(baseURL);
        setNotificationBaseUrl(baseURL);
    }

    public ApiService getApiService()
    {
        Guard.AssertIsTrue(this.apiService != null);
        return apiService;
    }

    public NotificationService getNotificationService(){
        Guard.AssertIsTrue(notificationService != null);

        return notificationService;
    }

    public void initHttpClient(){
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        File httpCache = new File(mContext.getCacheDir(), "responses");
        // 10,485,760-byte (10 MB) cache in the "responses" folder of the app's cache directory.
        client.cache(new Cache(httpCache, 10 * 1024 * 1024));
        client.addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);
        httpClient = client.build();
    }

    /**
     * Initialized before any constructor body runs, so initHttpClient can add it from the
     * constructor. Online GETs accept cached responses up to 60 s old; offline GETs accept stale
     * ones up to 2,419,200 s (28 days).
     */
    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.method().equals("GET")) {
                if (Utils.isNetworkAvailable(mContext)) {
                    // while online, accept cached responses up to 60s old
                    request = request.newBuilder()
                            .header("Cache-Control", "max-age=" + 60)
                            .build();
                }
                else{
                    // set cache control to be at most stale, stale cache is better than nothing when user's offline
                    request = request.newBuilder()
                            .header("Cache-Control", "public, max-stale=" + 60 * 60 * 24 * 28)
                            .build();
                }
            }
            Response originalResponse = chain.proceed(request);
            return originalResponse;
        }
    };

    public static String getBaseCmsUrl(Context currentContext)
    {
        Guard.AssertIsNotNull(currentContext);

        // Reads the base URL from the first entry of ConfigToolbox.configFiles; being static, it
        // serves callers with no RestClient, such as the notification download in
        // CmsDataDownloader.
        return Util.readJsonConfigReturnBaseURL(currentContext, ConfigToolbox.configFiles[0]);
    }

    public void setRECDBaseUrl()
    {
        // Repoints only the ApiService; the NotificationService keeps its URL.
        setBaseUrl(Util.readJsonConfigReturnBaseURL(mContext, ConfigToolbox.configFiles[0]));
    }

    public void setBaseUrl(String baseURL){

        // Rejects a non-https URL before anything is built.
        Guard.AssertIsTrue(baseURL.startsWith("https://"));

        Gson gson = new GsonBuilder()
            .setLenient()
            .create();
        restAdapter = new Retrofit.Builder().baseUrl(baseURL).client(httpClient).
            addConverterFactory(GsonConverterFactory.create(gson)).build();

        // Replaces the service, so references obtained earlier from getApiService keep the old
        // base URL.
        apiService = restAdapter.create(ApiService.class);
    }

    public void setNotificationBaseUrl(){
        // Reads the same config entry as getBaseCmsUrl.
        setNotificationBaseUrl(Util.readJsonConfigReturnBaseURL(mContext, ConfigToolbox.configFiles[0]));
    }

    public void setNotificationBaseUrl(String baseUrl){
        Guard.AssertIsTrue(baseUrl.startsWith("https://"));

        Gson gson = new GsonBuilder()
            .setLenient()
            .create();
        restAdapter = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).
            addConverterFactory(GsonConverterFactory.create(gson)).build();

        notificationService = restAdapter.create(NotificationService.class);
    }
}
