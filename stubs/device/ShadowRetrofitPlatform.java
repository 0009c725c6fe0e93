// Stand-in for the device's runtime as Retrofit sees it: Retrofit looks for the Dalvik VM to know it runs on Android,
// and there calls back on the main thread. Robolectric's JVM is not Dalvik, so without this Retrofit would call the
// app's callbacks on OkHttp's threads. Each test is a new process of the app: a callback that comes back after its
// test has ended is dropped, as an ended process would never get it. Named in
// src/test/resources/robolectric.properties.
package device;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Application app = RuntimeEnvironment.getApplication();
        Handler main = new Handler(Looper.getMainLooper());
        return callback -> main.post(() -> {
            if (RuntimeEnvironment.getApplication() == app) {
                callback.run();
            }
        });
    }
}
