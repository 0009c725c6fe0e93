/*
 * Shows one facility passed in the fragment arguments: its name in the toolbar, its address, phone
 * and email as tappable links, a map pinned at its coordinates, and its opening hours in a
 * one-group expandable list. The facility arrives in onActivityCreated, the views and map are
 * wired in onViewCreated, and onResume fills all text and rebuilds the hours list each time the
 * screen returns. The hours list puts today's hours in the group header and the other six days,
 * starting tomorrow, as its children, using one rotation for both the hour strings and the day
 * names. The MapView is kept in step by forwarding onResume and onPause from the fragment, and a
 * call path asks for CALL_PHONE before dialing.
 */
package com.peldano.fragment.facilities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.facilities.Facility;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnMapsSdkInitializedCallback so the map initializer can report which renderer it
 * picked.
 */
public class FacilitiesInfoFragment extends BaseFragment implements View.OnClickListener, OnMapsSdkInitializedCallback {

    public static final String TAG = "FacilitiesInfoFragment";
    public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
    School mSelectedSchool;
    TextView facilityName;
    TextView facilityAddress;
    TextView facilityPhone;
    TextView facilityEmail;
    TextView facilityLink;
    RelativeLayout expandableListContainer;
    ImageView downArrow;
    ExpandableListView expandableListView;


    /**
     * Seven formatted hour strings, Sunday first (index 0 from hours1 through index 6 from
     * hours7); cleared and refilled on each onResume so repeated resumes do not keep appending.
     */
    List<String> times = new ArrayList<>();
    /**
     * Set from the arguments in onActivityCreated; onResume and the map callback read it without a
     * null check, so the fragment must be started with a FACILITY argument.
     */
    Facility facility;

    LinearLayout facilities_action_phone_call, facilities_action_email, facilities_action_website;

    MapView mMapView;
    private GoogleMap facilityMap;
    /**
     * Camera zoom used when centering on the facility marker.
     */
    public static final float ZOOM_LEVEL = 16;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = this.getArguments();
        // The key must match the one FacilitiesListFragment uses when it builds the arguments
        // bundle.
        if (b != null && b.containsKey("FACILITY")) {
            facility = b.getParcelable("FACILITY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_facilities_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selected school comes from the app-wide configuration and is checked with
        // Guard.AssertIsNotNull before the screen is built.
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        initToolBar(view);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        ImageView back_navigation = (ImageView) toolbar.findViewById(R.id.back_navigation);
        // The title text and back arrow take the school's font color, parsed from its color code
        // string.
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
        expandableListContainer = view.findViewById(R.id.expand_list_container);
        expandableListView = view.findViewById(R.id.time_expandable_list);
        facilityAddress = view.findViewById(R.id.address_text);
        facilityPhone = view.findViewById(R.id.phone_text);
        facilityEmail = view.findViewById(R.id.email_text);
        facilityLink = view.findViewById(R.id.link_text);
        downArrow = view.findViewById(R.id.down_arrow);

        // Map setup errors are printed and swallowed so the rest of the screen still works without
        // a map.
        try {

            initilizeMap(view, savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns a rotated copy with its first element dropped, leaving the source untouched.
     * Collections.rotate moves index i to (i + shift) mod size; with seven days and shift 5,
     * [Sun..Sat] becomes [Tue, Wed, Thu, Fri, Sat, Sun, Mon], and removing index 0 leaves
     * [Wed..Mon]. An empty source throws on remove(0).
     */
    private static <T> List<T> rotate(final List<T> source, final int shift) {

        final List<T> list = new ArrayList<T>(source);
        Collections.rotate(list, shift);
        list.remove(0);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map view needs the fragment's resume forwarded to it; it is null only if
        // initilizeMap never assigned it.
        if (mMapView != null) {
            mMapView.onResume();
        }

        toolbar_title.setText(facility.facilityname);

        List<String> daysOfWeek = FacilitiesDayData.getData();

        times.clear();
        // Each entry is the day's string resource formatted with that day's hours field; hours1 is
        // Sunday through hours7 Saturday, matching Calendar.DAY_OF_WEEK numbering.
        String string_sun = String.format(getResources().getString(R.string.str_sun, facility.hours1));
        times.add(string_sun);
        String string_mon = String.format(getResources().getString(R.string.str_mon, facility.hours2));
        times.add(string_mon);
        String string_tue = String.format(getResources().getString(R.string.str_tue, facility.hours3));
        times.add(string_tue);
        String string_wed = String.format(getResources().getString(R.string.str_wed, facility.hours4));
        times.add(string_wed);
        String string_thu = String.format(getResources().getString(R.string.str_thu, facility.hours5));
        times.add(string_thu);
        String string_fri = String.format(getResources().getString(R.string.str_fri, facility.hours6));
        times.add(string_fri);
        String string_sat = String.format(getResources().getString(R.string.str_sat, facility.hours7));
        times.add(string_sat);


        facilityAddress.setText(facility.facilityaddress);

        facilityPhone.setText(facility.phonecall);
        facilityEmail.setText(facility.email);
        facilityLink.setText("Website");
        // Linkify turns matching phone numbers and email addresses into tappable spans that open
        // the dialer or email client.
        Linkify.addLinks(facilityPhone, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(facilityEmail, Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(facilityLink, Linkify.ALL);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // shift = 8 - weekday brings today to the front so rotate() can drop it: Sunday gives 7 (a
        // full turn, list unchanged, Sunday removed), and Saturday gives 1 ([Sat, Sun..Fri], Sat
        // removed).
        int shift = 7 - weekday + 1;

        // Both lists get the same shift, so child i of the hours and child i of the day names
        // always refer to the same day.
        List<String> rotatedTimes = rotate(times, shift);
        List<String> rotatedDays = rotate(daysOfWeek, shift);

        // Builds the field name of today's hours; for example Tuesday (3) reads hours3, the same
        // value stored at times index 2. A missing or inaccessible field falls back to an error
        // text.
        String hoursAtt = "hours"+String.valueOf(weekday);
        Object value = null;
        try {
            value = facility.getClass().getDeclaredField(hoursAtt).get(facility);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            value = "Could not load hours data.";

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            value = "Could not load hours data.";
        }

        // The header uses day name weekday - 1, which names today only if the day list is
        // Sunday-first like times.
        String todayHours = daysOfWeek.get(weekday - 1) + ": "+value.toString();
        // A map with a single key gives the adapter exactly one group: the header is today's hours
        // and its children are the six rotated entries.
        Map<String, List<String>> dayWithTime = new HashMap<>();
        dayWithTime.put(todayHours , rotatedTimes);
        final List<String> titles = new ArrayList<String>(dayWithTime.keySet());
        Context context = getActivity().getApplicationContext();
        // Child rows are drawn here so each row also gets a day label from rotatedDays at the same
        // position as its hour text; convertView is reused when the list recycles a row.
        TimesListAdaptor expandableListAdapter = new TimesListAdaptor(context, titles, dayWithTime) {
            @Override
            public View getChildView(int listPosition, final int expandedListPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                final String expandedListText = (String) getChild(listPosition, expandedListPosition);
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) FacilitiesInfoFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.layout_frag_facilities_times_list_item, null);
                }
                TextView expandedListTextView = (TextView) convertView
                        .findViewById(R.id.expandedListItem);
                TextView dayOfWeek = (TextView) convertView
                        .findViewById(R.id.day_of_week);
                dayOfWeek.setText(rotatedDays.get(expandedListPosition));
                expandedListTextView.setText(expandedListText);
                return convertView;
            }
        };
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // The expanded height is eight item heights plus half an item for every hour
                // string over 24 characters; with a 60px item and two long strings that is 480 +
                // 30 + 30 = 540px. It counts all seven entries of times, including today.
                float listItemSize = getResources().getDimension(R.dimen.facilities_list_item_height);
                float height = listItemSize * 8;

                // Long entries wrap onto a second line, so give them extra room
                for (String text : times){
                    if (text.length() > 24){
                        height += listItemSize/2;
                    }
                }

                expandableListContainer.getLayoutParams().height = (int) (height);
                // Flipping the arrow vertically points it up while the list is open.
                downArrow.setScaleY(-1);
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Collapsing shrinks the container back to the single-row height and restores the
                // arrow.
                float listItemSize = getResources().getDimension(R.dimen.facility_items);
                expandableListContainer.getLayoutParams().height = (int) (listItemSize);
                downArrow.setScaleY(1);
            }
        });
    }




    /**
     * The MapView is created with the saved state and resumed at once. The SDK is initialized with
     * the latest renderer and reports back through onMapsSdkInitialized, and the marker is placed
     * when the map becomes ready asynchronously.
     */
    private void initilizeMap(View view, Bundle savedInstanceState) {
        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                facilityMap = googleMap;

                // A null map gets a toast and no marker.
                if (facilityMap == null) {
                    Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                } else {

                    //extract Latitude
                    boolean isLatitudeValid = Util.isDoubleString(facility.latitude);
                    // If either coordinate string is not a valid double, the map stays without a
                    // marker or camera move, which keeps Double.parseDouble below from throwing.
                    if (!isLatitudeValid) return;
                    boolean isLongitudeValid = Util.isDoubleString(facility.longitude);
                    if (!isLongitudeValid) return;

                    double latitudeDouble = Double.parseDouble(facility.latitude);

                    //extract Longitude
                    double longitudeDouble = Double.parseDouble(facility.longitude);

                    final LatLng facilityLayLng = new LatLng(latitudeDouble, longitudeDouble);

                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(facilityLayLng);
                    facilityMap.addMarker(markerOptions);


                    // Moves and zooms the camera to the marker in one animated step.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(facilityLayLng, ZOOM_LEVEL);
                    facilityMap.animateCamera(cu);
                }
            }
        });
    }

    @Override
    protected String getScreenTitle() {
        // There is no fixed title here; onResume writes the facility name into the toolbar title
        // instead.
        return null;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onPause() {
        // Pauses the map in step with the fragment, matching the resume in onResume.
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }
    }


    /**
     * Dials directly if CALL_PHONE is already granted. Otherwise both branches ask for it with
     * request code 1, and onRequestPermissionsResult dials once it is granted.
     */
    private void doCallOperation() {

        // Check for the call permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                // We can request the permission.

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);

            }

        } else {

            docall();
        }
    }

    private void docall() {


        try {

            // Create the intent.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call without the dialer asking first; any exception, such as
            // no app handling the intent, ends in a toast.
            callIntent.setData(Uri.parse("tel:" + facility.phonecall));
            // Initiate the call!
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Oops, Your Device does not support Phone call", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the call permission, is handled: a grant dials, a denial or empty
        // result asks the user to retry, and other codes do nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    docall();
                } else {

                    Toast.makeText(getContext(), "Please provide permission to call , retry", Toast.LENGTH_SHORT).show();

                }
                return;
        }


    }


    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // This only logs which renderer the SDK picked; map setup does not depend on it.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }
}
