/*
 * Downloads school content from the CMS (images, notifications, ads, schedules and the app menu)
 * and returns each as a Result. A Result is either a Success holding the parsed value or a Failure
 * holding a message and, where one was caught, the exception. Images, ads and schedules run a
 * Retrofit call synchronously on the calling thread. Notifications go through NetworkToolbox with
 * a URL built here. The menu runs its call in an AsyncTask on the thread pool; the task writes its
 * outcome to the shared static JSONResult, and the caller polls that field before parsing the JSON
 * with Gson.
 */
package com.peldano.retro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.peldano.RecdApplication;
import com.peldano.model.CmsMenuList;
import com.peldano.model.ads.Ads;
import com.peldano.model.notifications.Notifications;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.mutable_shell.EnvironmentSettings;
import com.peldano.mutable_shell.NetworkToolbox;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CmsDataDownloader
{
    /**
     * Holds the values used for the "file" query parameter of the CMS download URL.
     */
    public class CmsDataFileType
    {
        static public final String Notifications = "notifications";
    }

    /**
     * Passed as the device value for the notifications, ads and schedules requests.
     */
    public final static String DeviceType = "Android";

    /**
     * Carries an AsyncRestCall's outcome back to the thread waiting in
     * downloadResultOfRestCallAsJsonString; null means no result yet. It is volatile so the pool
     * thread's write is seen by the polling thread, and it is one field shared by every async
     * download.
     */
    static volatile com.peldano.util.functional.Result<String> JSONResult;

    /**
     * Used to download images from the cloud.
     * @param restClient Needed for implementation of REST.
     * @param imageLookupGUID GUID used to access the image.
     * @return Result that could be either an image or an error message.
     */
    public static com.peldano.util.functional.Result<Bitmap> downloadImage(ApiService restClient, String imageLookupGUID)
    {
        Call<ResponseBody> call = restClient.getImage(imageLookupGUID);
        try
        {
            Response<ResponseBody> response = call.execute();
            ResponseBody body = response.body();
            // Retrofit leaves the body null for non-2xx responses; such a response becomes a
            // Failure without the server's error text.
            if (body == null)
                return new com.peldano.util.functional.Failure<>("Image was not found");

            // decodeStream returns null when the bytes cannot be decoded as an image, so a Success
            // here can still hold a null bitmap.
            final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            body.close();
            return new Success<>(bitmap);
        }
        catch (IOException e)
        {
            // Only I/O errors are caught; other exceptions thrown by the call or the decode reach
            // the caller.
            return new com.peldano.util.functional.Failure<>("Could not get image", e);
        }
    }

    public static com.peldano.util.functional.Result<Notifications> downloadNotificationsData(Context currentContext, int schoolId)
    {
        Guard.AssertIsNotNull(currentContext);
        // Requires a schoolId of at least 2 and, on the next line, a non-UI thread, because the
        // download below runs synchronously.
        Guard.AssertIsTrue(1 < schoolId);
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

//        [base cms url]/schools/download.php?file=notifications&schoolid=[SchoolId]&version=...&device=Android
        final String url = Uri.parse(RestClient.getBaseCmsUrl(currentContext))
                .buildUpon()
                .appendPath("schools")
                .appendPath("download.php")
                .appendQueryParameter("file", CmsDataFileType.Notifications)
                .appendQueryParameter("schoolid", Integer.toString(schoolId))
                .appendQueryParameter("version", EnvironmentSettings.getCurrentVersionString(currentContext))
                .appendQueryParameter("device", DeviceType)
                .build()
                .toString();

        // A download Failure is wrapped so its message reaches the caller; the JSON is parsed only
        // after a Success.
        com.peldano.util.functional.Result<String> result = NetworkToolbox.downloadDataFromUrlAsResult(url);
        if (!result.isSuccess())
            return new Failure<>(result);

        final String data = result.getResult();

        final Gson gson = new Gson();
        // Gson maps the JSON onto Notifications; malformed JSON throws JsonSyntaxException, which
        // is not caught here.
        Notifications notifications = gson.fromJson(data, Notifications.class);

        return new Success<>(notifications);
    }

    public static com.peldano.util.functional.Result<Ads> downloadAdsData(ApiService client, int schoolId, String version)
    {
        Guard.AssertIsTrue(client != null);
        Guard.AssertIsTrue(schoolId > 0);
        // A null version throws NullPointerException at isEmpty instead of failing the assertion.
        Guard.AssertIsTrue(!version.isEmpty());

        // schoolId is sent as text (42 becomes "42") along with the version, the device type and
        // the literal "Ads".
        Call<Ads> call = client.getAds("" + schoolId, version, CmsDataDownloader.DeviceType, "Ads");
        Response<Ads> response;
        try
        {
            response = call.execute();
            Ads ads = response.body();
            // A null body means a non-2xx response; the server's error body text becomes the
            // Failure message.
            if (ads == null)
            {
                String errorBody = response.errorBody().string();
                return new com.peldano.util.functional.Failure<>(errorBody);
            }

            return new com.peldano.util.functional.Success<>(ads);
        }
        catch (IOException e)
        {
            return new com.peldano.util.functional.Failure<>("Could not get ads", e);
        }
    }

    public static com.peldano.util.functional.Result<Schedules> downloadScheduleData(int schoolId, String version)
    {
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsTrue(!version.isEmpty());

        // Unlike downloadAdsData, this uses the application-wide service instead of one passed in.
        final ApiService restAPIService = RecdApplication.getRestAPIService();
        Call<Schedules> call = restAPIService.getSchedules("" + schoolId, version, CmsDataDownloader.DeviceType, "Schedule");
        try
        {
            Response<Schedules> response = call.execute();

            Schedules schedules = response.body();
            if (schedules != null)
                return new Success<>(schedules);

            return new Failure<>(response.errorBody().string());
        }
        catch (IOException e)
        {
            return new Failure<>("Could not get schedules", e);
        }
    }

    public static com.peldano.util.functional.Result<CmsMenuList> downloadMenuData(ApiService restClient, int schoolId)
    {
        Guard.AssertIsTrue(restClient != null);
        Guard.AssertIsTrue(schoolId > 0);

        final Call<ResponseBody> call = restClient.getAppMenu(schoolId);

        // The menu goes through the async path, which requires an https URL and waits on
        // JSONResult.
        return downloadResultOfRestCallAsPojo(call, CmsMenuList.class);
    }

    /**
     * Starts the call in an AsyncTask and blocks until the task has stored its outcome in
     * JSONResult; it returns nothing, so the caller reads JSONResult afterwards.
     */
    private static void downloadResultOfRestCallAsJsonString(Call<ResponseBody> call)
    {
        Guard.AssertIsTrue(call != null);
        Guard.AssertIsTrue(call.request().url().toString().startsWith("https://"));

        CmsDataDownloader.AsyncRestCall asyncRestCall = new CmsDataDownloader.AsyncRestCall();
        // executeOnExecutor runs onPreExecute before queuing the task, which clears JSONResult so
        // a result left by an earlier call cannot end the wait below.
        asyncRestCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, call);

        // Polls every 100 ms; an interrupt is ignored and the wait goes on, so this returns only
        // once the task has written a Success or Failure.
        while (JSONResult == null)
        {
            try
            {
                Thread.sleep(100,0);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Synchronized on the class so two callers of this method cannot overwrite each other's
     * JSONResult between the task writing it and the parse below.
     */
    private static synchronized <T> com.peldano.util.functional.Result<T> downloadResultOfRestCallAsPojo(Call call, Class<T> clazz)
    {
        Guard.AssertIsTrue(call != null);
        Guard.AssertIsTrue(clazz != null);

        CmsDataDownloader.downloadResultOfRestCallAsJsonString(call);

        if (!JSONResult.isSuccess())
        {
            // The cast relies on every non-success Result here being a Failure, which is the only
            // kind AsyncRestCall stores.
            com.peldano.util.functional.Failure<String> jsonResultFailure = (com.peldano.util.functional.Failure<String>) JSONResult;
            return new com.peldano.util.functional.Failure<>(JSONResult.getErrorMessage(), jsonResultFailure.getException());
        }

        final String result = JSONResult.getResult();

        // parse the JSON string into an object of the requested type
        final Gson gson = new Gson();
        T data = gson.fromJson(result, clazz);
        return new com.peldano.util.functional.Success<>(data);
    }

    /**
     * Runs one Retrofit call on a pool thread and reports through JSONResult; onPostExecute is not
     * overridden, so the value returned from doInBackground is only a copy of that field.
     */
    private static class AsyncRestCall extends AsyncTask<Call<ResponseBody>, Void, com.peldano.util.functional.Result<String>>
    {
        @Override
        protected void onPreExecute()
        {
            JSONResult = null;
        }

        @Override
        protected com.peldano.util.functional.Result<String> doInBackground(
            Call<ResponseBody>... params)
        {
            Call<ResponseBody> call = params[0];

            // Captured up front so every Failure message can name the endpoint.
            final String url = call.request().url().toString();

            Response<ResponseBody> response;

            try
            {
                response = call.execute();
            }
            catch(IOException ioException)
            {
                JSONResult = new Failure<>(
                    "Error connecting to REST endpoint; url = " + url, ioException);

                return JSONResult;
            }

            // A readable body becomes a Success with the raw JSON text, an unreadable body becomes
            // a Failure with the exception, and a missing body falls through to report the
            // server's error text.
            ResponseBody body = response.body();
            if (body != null)
            {
                try
                {
                    // string() reads the whole body into memory and closes it.
                    final String bodyAsString = body.string();
                    JSONResult = new Success<>(bodyAsString);

                    return JSONResult;
                }
                catch (IOException ioException)
                {
                    JSONResult = new Failure<>(
                        "Unable to get string value of REST response; url = " + url, ioException);

                    return JSONResult;
                }
            }

            try
            {
                String error = response.errorBody().string();
                JSONResult = new Failure<>(
                    "Error downloading REST value; url = " + url + "\nError: " + error);
            }
            catch (IOException ioException)
            {
                // Reading the error body can itself fail; that Failure keeps the exception instead
                // of the text.
                JSONResult = new Failure<>("Error getting REST error value; url = " + url, ioException);
            }
            return JSONResult;
        }
    }
}
