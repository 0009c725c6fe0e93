// Stand-in for the Google Maps SDK's camera updates on the device (see ShadowMapView): an update made here is the
// camera position it leads to. Named in src/test/resources/robolectric.properties.
package device;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.WeakHashMap;

@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {
    private static final Map<CameraUpdate, CameraPosition> positions = new WeakHashMap<>();

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraPosition position = new CameraPosition(latLng, zoom, 0, 0);
        CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(position)));
        positions.put(update, position);
        return update;
    }

    static CameraPosition positionOf(CameraUpdate update) {
        return positions.get(update);
    }
}
