/*
 * Fetches data from a Fusion API: its version, its feature set, an ID list and app barcode IDs.
 * Every method builds a fresh Retrofit service for the given base URL, sends the JWT as a bearer
 * token, runs the call synchronously and returns the parsed body directly. I/O errors propagate as
 * IOException. A non-2xx response yields null, because Retrofit leaves body() empty for
 * unsuccessful responses.
 */
package com.peldano.retro;

import com.peldano.model.fusion.AppBarcodeID;
import com.peldano.model.fusion.Features;
import com.peldano.model.fusion.ID;
import com.peldano.model.fusion.Version;
import com.peldano.retro.service.FusionService;
import com.peldano.util.Guard;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FusionRestClient {

    /**
     * Each call creates a new OkHttp client with 30-second timeouts and a Retrofit instance with
     * Gson conversion; nothing is reused between requests.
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

    private static FusionService getAPIService(String baseUrl) {
        // Rejects base URLs that end with a slash before any client is built.
        Guard.AssertIsTrue(!baseUrl.endsWith("/"), "baseURL must not end with slash.");
        return getClient(baseUrl).create(FusionService.class);
    }

    public static Version GetFusionGoApiVersion(String fusionBaseURL, String jwt) throws IOException {
        FusionService fusionService = FusionRestClient.getAPIService(fusionBaseURL);

        // The JWT is prefixed with "Bearer " before being passed to the service.
        Call<Version> versionCall = fusionService.GetApiVersion("Bearer " + jwt);
        Response<Version> versionResponse = versionCall.execute();
        // Null when the response is unsuccessful or carries no body.
        Version version = versionResponse.body();

        //need some additional functionality to check if the response fails, returns empty etc
        return version;
    }

    public static Features GetFusionGoFeatures(String fusionBaseURL, String jwt) throws IOException {
        FusionService fusionService = FusionRestClient.getAPIService(fusionBaseURL);

        Call<Features> featuresCall = fusionService.GetFeatures("Bearer " + jwt);
        Response<Features> featuresResponse = featuresCall.execute();
        Features features = featuresResponse.body();

        //need some additional functionality to check if the response fails, returns empty etc
        return features;
    }

    public static List<ID> GetIDs(String fusionBaseURL, String jwt) throws IOException{
        FusionService fusionService = FusionRestClient.getAPIService(fusionBaseURL);

        Call<List<ID>> idsCall = fusionService.GetIDs("Bearer " + jwt);
        Response<List<ID>> idResponse = idsCall.execute();
        // Returns null instead of a list when the response is unsuccessful, so callers must tell
        // that apart from an empty list.
        return idResponse.body();
    }

    public static List<AppBarcodeID> GetAppBarcodeID(String fusionBaseURL, String jwt) throws IOException {
        FusionService fusionService = FusionRestClient.getAPIService(fusionBaseURL);

        Call<List<AppBarcodeID>> appBarcodeIDCall = fusionService.GetAppBarcodeID("Bearer " + jwt);
        Response<List<AppBarcodeID>> appBarcodeIDResponse = appBarcodeIDCall.execute();
        // Same contract as GetIDs: null on an unsuccessful response, a possibly empty list
        // otherwise.
        return appBarcodeIDResponse.body();
    }
}
