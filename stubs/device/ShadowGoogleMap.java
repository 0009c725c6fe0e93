// Stand-in for a Google Maps SDK map on the device (see ShadowMapView): it keeps its markers' positions and moves
// its camera where it is sent, at once. Named in src/test/resources/robolectric.properties.
package device;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleMap.class)
public class ShadowGoogleMap {
    private final List<LatLng> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        return null;
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        camera = ShadowCameraUpdateFactory.positionOf(update);
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    /** The positions of the markers put on this map. */
    public List<LatLng> getMarkerPositions() {
        return markers;
    }
}
