// Stand-in for Firebase Cloud Messaging's instance id on the device (a host service): hands out this device's
// token, made once per install and kept in the app's preferences. Named in src/test/resources/robolectric.properties.
package device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final String KEY = "token";

    @Implementation
    public static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    public String getToken() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("stand-in-fcm", Context.MODE_PRIVATE);
        if (!preferences.contains(KEY)) {
            preferences.edit().putString(KEY, "device-" + UUID.randomUUID()).commit();
        }
        return preferences.getString(KEY, null);
    }
}
