/*
 * Builds a Retrofit NotificationService on a fixed base URL over an OkHttp client with a disk
 * response cache. An interceptor sets the Cache-Control header of GET requests according to
 * whether the network is available, so responses can still come from the cache while offline.
 */
package com.peldano.retro;

import android.content.Context;

import com.peldano.retro.service.NotificationService;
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

public class NotificationRestClient  {
    /**
     * Used for the cache directory and the network check, so it must stay valid for as long as the
     * client is used.
     */
    Context mContext;
    private static final String NOTIFICATON_BASE_URL = "https://203.0.113.10";
    private NotificationService notificationService;
    private OkHttpClient httpClient;
    /**
     * Instance field initializers run before the constructor body, so the interceptor already
     * exists when initHttpClient adds it.
     */
    public NotificationRestClient(Context context){
        mContext = context;
        initHttpClient();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(NOTIFICATON_BASE_URL).client(httpClient).
                addConverterFactory(GsonConverterFactory.create(gson)).build();
        notificationService = retrofit.create(NotificationService.class);
    }

    public NotificationService getNotificationApiService(){
        return notificationService;
    }

    public void initHttpClient(){
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        File httpCache = new File(mContext.getCacheDir(), "responses");
        // 10 * 1024 * 1024 = 10,485,760 bytes (10 MB), stored in the "responses" folder of the
        // app's cache directory.
        client.cache(new Cache(httpCache, 10 * 1024 * 1024));
        client.addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);
        httpClient = client.build();
    }

    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only GET requests are rewritten; other methods pass through unchanged.
            if (request.method().equals("GET")) {
                // Offline, max-stale is 60 * 60 * 24 * 28 = 2,419,200 seconds, so a cached
                // response up to 28 days past expiry is accepted.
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
}
