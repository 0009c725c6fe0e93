// Stand-in for the device's runtime as Retrofit sees it: Retrofit looks for the Dalvik VM to know it runs on Android,
// and there calls back on the main thread. Robolectric's JVM is not Dalvik, so without this Retrofit would call the
// app's callbacks on OkHttp's threads. Named in src/test/resources/robolectric.properties.
package device;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
