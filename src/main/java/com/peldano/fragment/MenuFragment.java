/*
 * Shows the app's main menu for the current school as a grid of image tiles, and turns a tap on a
 * tile into a fragment swap in the activity's fragment_container. onViewCreated loads the cached
 * menu list, wires the adapter and the per-school header image, and, when launch arguments carry a
 * notification or closure id, opens that screen once. A tap reads the tile's functionality type
 * from its view tag and runs a short AsyncTask that shows the progress bar. That task then calls
 * the static launcher on the main thread, which maps the type to a fragment and its arguments and
 * commits a replace on the back stack. The most recently created instance is kept in a static
 * field so other code can reach it.
 */
package com.peldano.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.fragment.barcode.BarcodeFragment;
import com.peldano.fragment.brochure.BrochureFragment;
import com.peldano.fragment.closures.ClosuresFragment;
import com.peldano.fragment.clubs.RecClubsFragment;
import com.peldano.fragment.drawerfragments.DrawerListenerFragment;
import com.peldano.fragment.facilities.FacilitiesListFragment;
import com.peldano.fragment.feedback.FeedbackFragment;
import com.peldano.fragment.intramural.IntramuralsFragment;
import com.peldano.fragment.multi.MultiOptionsFragment;
import com.peldano.fragment.notifications.NotificationDot;
import com.peldano.fragment.notifications.NotificationsFragment;
import com.peldano.fragment.occupancy.OccupancyFragment;
import com.peldano.fragment.programs.ProgramsFragment;
import com.peldano.fragment.rfid.RFIDFragment;
import com.peldano.fragment.rss.RssScheduleFragment;
import com.peldano.fragment.schedule.ScheduleDetailsFragment;
import com.peldano.fragment.schedule.ScheduleFragment;
import com.peldano.fragment.socialmedia.SocialMediaFragment;
import com.peldano.fragment.textrss.TextRssScheduleFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.immutable_core.AppConstants;
import com.peldano.model.CmsMenuList;
import com.peldano.model.Menu;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.mutable_shell.RuntimePermissionsToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.util.functional.Result;

import java.util.List;

public class MenuFragment extends DrawerListenerFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "MenuFragment";

    /**
     * Set in onCreate, so it refers to the last instance created; nothing here clears it when that
     * fragment goes away.
     */
    private static MenuFragment menuFragmentInstance;
    private ProgressBar progressBar = null;

    /**
     * Loaded only while still null, so a view recreated for the same fragment instance reuses the
     * list already loaded instead of reading the cache again.
     */
    CmsMenuList menuList;

    GridView menuGrid;

    MenuAdapter menuAdapter;

    protected ImageView app_menu_header;

    /**
     * Replaced each time the adapter builds or rebinds a tile for the notifications entry, so it
     * refers to the dot of the latest such tile.
     */
    NotificationDot notificationDot = null;

    public void onCreate(Bundle state) {
        super.onCreate(state);
        MenuFragment.menuFragmentInstance = this;
    }

    public static MenuFragment getMenuFragmentInstance() {
        return MenuFragment.menuFragmentInstance;
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no layout params from the container.
        return inflater.inflate(R.layout.layout_menu_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Multi-school mode comes only from the EXTRA_MULTI_SCHOOL argument; with no arguments it
        // stays false.
        boolean multiSchool = false;
        Bundle args = getArguments();
        if (args != null) {
            multiSchool = args.getBoolean("EXTRA_MULTI_SCHOOL", false);
        }
        if (multiSchool) {
            ImageView logoRecd = view.findViewById(R.id.app_menu_header);
            // In multi-school mode, tapping the header logo finishes the hosting activity.
            logoRecd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }});
        }

        // Starts hidden, and the branch below keeps it GONE even when it sets an image and a
        // finish-on-tap listener.
        ImageView backMainSelection = (ImageView)view.findViewById(R.id.back_main_selection);
        backMainSelection.setVisibility(View.GONE);
        if (multiSchool) {
            // args cannot be null here, because multiSchool is true only after it was read from
            // args; resource id 0 is the default, so only a positive id is applied.
            int backImageResource = args.getInt("EXTRA_BACKIMAGE_RESOURCE", 0);
            if (backImageResource > 0) {
                backMainSelection.setImageResource(backImageResource);
                backMainSelection.setVisibility(View.GONE);
                backMainSelection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
            }
        }

        CoreDataSupplier coreDataSupplier = GlobalData.getCoreDataSupplier();
        int schoolId = coreDataSupplier.getCurrentSchoolId();
        if ( menuList == null ) {
            // The school id selects which cached menu list is loaded; its menu list then backs the
            // adapter, so getCount and getView read the same entries.
            menuList = coreDataSupplier.getMenuListUsingCache(schoolId).getResult();
        }
        menuGrid = (GridView) view.findViewById(R.id.menuList);
        // Taps on tiles go to onItemClick below.
        menuGrid.setOnItemClickListener(this);
        menuAdapter = new MenuAdapter(getActivity(), menuList.menu);
        menuGrid.setAdapter(menuAdapter);

        progressBar = view.findViewById(R.id.pbLoading);
        Guard.AssertIsNotNull(progressBar);

        app_menu_header = (ImageView) view.findViewById(R.id.app_menu_header);
        // The header image is picked by resource name: for example, school 12 looks up the
        // drawable named app_menu_header_12, and the guard below fails if no such resource exists.
        String identifier = "app_menu_header_" + schoolId;
        Result result = Util.getResourceIdFromString(getActivity(), identifier);
        Guard.AssertIsTrue(result.isSuccess(), "Could not find image ["+identifier+"].");
        // On success the Result holds the resource id as an Integer.
        int image_id = (Integer) result.getResult();
        app_menu_header.setImageResource(image_id);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment newFragment = null;
        String fragmentTag = null;
        // A notification id wins over a closure id when both are present.
        if (args != null && args.containsKey("EXTRA_NOTIFICATION_ID")) {
            newFragment = new NotificationsFragment();
            fragmentTag = NotificationsFragment.TAG;
        } else if (args != null && args.containsKey("EXTRA_CLOSURE_ID")) {
            newFragment = new ClosuresFragment();
            fragmentTag = ClosuresFragment.TAG;
        }

        if (newFragment != null) {
            transaction.replace(R.id.fragment_container, newFragment, fragmentTag);
            transaction.addToBackStack(null);
            if (args != null) {
                // The new fragment gets a copy of all launch extras, made before the ids are
                // removed below, so it still sees the id it was opened for.
                newFragment.setArguments(new Bundle(args));
            }
            transaction.commit();
            // Handled once: back from that screen returns to the menu
            args.remove("EXTRA_NOTIFICATION_ID");
            args.remove("EXTRA_CLOSURE_ID");
        }
    }

    /**
     * Carries one tap's data from onItemClick to the task; the constructor guards reject a
     * non-positive type or a null entry before the progress bar is shown.
     */
    private static class LaunchMenuFragmentTaskParams {
        final int functionality_type; // must be a value greater than 0
        final Menu menu;
        LaunchMenuFragmentTaskParams(int functionality_type, Menu menu) {
            Guard.AssertIsTrue(functionality_type > 0);
            Guard.AssertIsNotNull(menu);
            this.functionality_type = functionality_type;
            this.menu = menu;
        }


    }

    /**
     * The background step only returns its first parameter, so the task shows the progress bar
     * first and then runs the launch in onPostExecute, which AsyncTask runs on the main thread.
     */
    public class LaunchMenuFragmentTask extends AsyncTask<LaunchMenuFragmentTaskParams, Void, LaunchMenuFragmentTaskParams> {

        int count = 0;

        @Override
        protected void onPreExecute() {
            MenuFragment.this.showProgressBar();
        }

        @Override
        protected LaunchMenuFragmentTaskParams doInBackground(LaunchMenuFragmentTaskParams... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(LaunchMenuFragmentTaskParams params) {
            // Fragment transactions and permission requests run on the main thread, while the menu is shown
            if (MenuFragment.this.isAdded() && !MenuFragment.this.isStateSaved()) {
                MenuFragment.launchFragmentForSelectedMenuItem(params.functionality_type, params.menu, MenuFragment.this.getActivity(), MenuFragment.this.getContext());
            }
            // Hidden whether or not the launch ran, so the bar does not stay visible after a
            // skipped launch.
            MenuFragment.this.hideProgressBar();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
        Log.i(TAG, "onItemClick");
        // getView stores the tile's functionality type under this key; unboxing throws if a view
        // reaches here without that tag.
        Object tagObject = view.getTag(R.id.menu_image);
        int type = (int) tagObject;
        // The position indexes the adapter, so this is the entry from menuList.menu that the tile
        // shows.
        Menu menuSelected = (Menu) parent.getItemAtPosition(position);
        
        LaunchMenuFragmentTaskParams params = new LaunchMenuFragmentTaskParams(type, menuSelected);
        LaunchMenuFragmentTask task = new LaunchMenuFragmentTask();
        task.execute(params);

    }

    /**
     * Static so it can run with any FragmentActivity. It builds the target fragment for the type,
     * fills its arguments from the Menu entry, and commits a replace of fragment_container added
     * to the back stack. The caller must be on the main thread, and the activity's state must not
     * yet be saved.
     */
    public static void launchFragmentForSelectedMenuItem(final int functionality_type, final Menu menuSelected, final FragmentActivity parentActivity, final Context parentContext) {
        Guard.AssertIsTrue(functionality_type > 0);
        Guard.AssertIsNotNull(menuSelected);
        Guard.AssertIsNotNull(parentActivity);
        Guard.AssertIsNotNull(parentContext);

        Fragment newFragment = null;

        FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle bundle = null;
        // Starts as this fragment's TAG and is overwritten by each case; it is used both as the
        // transaction tag and as the log tag.
        String tag = TAG;
        Log.d(TAG, "Functionality type: " + functionality_type);
        // Types with nested entries (13, 14, 15, 17, 18) pass the entry's child menu list as
        // EXTRA_MENU together with EXTRA_CATEGORY; most of the rest pass only the title.
        switch (functionality_type) {
            case 1: // Schedule Screen
                newFragment = new ScheduleFragment();
                tag = ScheduleFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                break;
            case 2: // RecClub Screen
                newFragment = new RecClubsFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                tag = RecClubsFragment.TAG;
                break;
            case 3: // Programs
                newFragment = new ProgramsFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                tag = ProgramsFragment.TAG;
                break;
            case 4: // Closure
                newFragment = new ClosuresFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                tag = ClosuresFragment.TAG;
                break;
            case 5: // Notifications
                newFragment = new NotificationsFragment();
                tag = NotificationsFragment.TAG;
                break;
            case 6: // Bookmarks
                newFragment = new ScheduleFragment();
                bundle = new Bundle();
                bundle.putBoolean("EXTRA_FAVOURITE_SCHEDULE", true);
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                // Bookmarks reuse ScheduleFragment with the favourites flag, but the transaction
                // tag is ScheduleDetailsFragment.TAG, so a lookup by tag finds it under that name.
                tag = ScheduleDetailsFragment.TAG;
                break;
            case 7: // Webpage Details
                newFragment=new WebviewFragment();
                tag = WebviewFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                bundle.putString("EXTRA_URL", menuSelected.link);
                // The type is passed again as the string "7" under the key "type".
                bundle.putString("type", "7");
                break;
            case 8: // Social Media
                newFragment = new SocialMediaFragment();
                tag = SocialMediaFragment.TAG;
                break;
            case 9: // Facilities
                newFragment = new FacilitiesListFragment();
                tag = FacilitiesListFragment.TAG;
                break;
            case 10: // Feedback
                newFragment = new FeedbackFragment();
                tag = FeedbackFragment.TAG;
                break;
            case 11: // Intramurals
                newFragment = new IntramuralsFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                tag = IntramuralsFragment.TAG;
                break;
            case 12: // Brochures
                newFragment = new BrochureFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                // The link is added only when present, so the fragment sees no EXTRA_URL key
                // rather than a null value.
                if (menuSelected.link != null) {
                    bundle.putString("EXTRA_URL", menuSelected.link);
                }
                tag = BrochureFragment.TAG;
                break;
            case 13: // Nested Menu
                newFragment = new MultiOptionsFragment();
                tag = MultiOptionsFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                bundle.putParcelableArrayList("EXTRA_MENU", menuSelected.menu);
                break;
            case 14: // RSS Schedule
                newFragment=new RssScheduleFragment();
                tag = RssScheduleFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                bundle.putParcelableArrayList("EXTRA_MENU", menuSelected.menu);
                break;
            case 15: // TEXT RSS Schedule
                newFragment = new TextRssScheduleFragment();
                tag = TextRssScheduleFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                bundle.putParcelableArrayList("EXTRA_MENU", menuSelected.menu);
                break;
            case 16: // Barcode
                // Without read-storage permission, the code requests it and returns without
                // navigating; nothing here retries, so the user taps the tile again after
                // granting.
                boolean allowed = RuntimePermissionsToolbox.isPermissionGrantedToReadExternalStorage(parentActivity);
                if ( ! allowed ) {
                    RuntimePermissionsToolbox.requestPermissionToReadExternalStorage(parentActivity);
                    return;
                }
                newFragment=new BarcodeFragment();
                bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", menuSelected.title);
                tag = BarcodeFragment.TAG;
                break;
            case 17: // RFID
                newFragment=new RFIDFragment();
                tag = RFIDFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                bundle.putParcelableArrayList("EXTRA_MENU", menuSelected.menu);
                break;
            case 18: // OCCUPANCY
                newFragment=new OccupancyFragment();
                tag = OccupancyFragment.TAG;
                bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY", menuSelected.title);
                bundle.putParcelableArrayList("EXTRA_MENU", menuSelected.menu);
                break;
            default:
                Log.w(TAG, "Unexpected functionality type: " + functionality_type);
                // An unknown type leaves newFragment null, which the assertion below also rejects.
                Guard.Fail("Unexpected functionality type: " + functionality_type);
                break;
        }

        Guard.AssertIsNotNull(newFragment);

        Log.i(tag, "Fragment launch - 01");


        // replace removes whatever fragment the container holds, and addToBackStack(null) lets
        // Back restore it.
        transaction.replace(R.id.fragment_container, newFragment, tag);
        transaction.addToBackStack(null);

        // Types 5, 8, 9 and 10 build no bundle, so their fragments get no arguments.
        if (bundle != null) {
            newFragment.setArguments(bundle);
        }

        // commit is asynchronous, and committing after the activity saved its state throws
        // IllegalStateException, which is why the task checks isStateSaved first.
        transaction.commit();


        Log.i(tag, "Fragment launch - 99");
    }

    /**
     * Reads both mMenuList and the enclosing fragment's menuList.menu; onViewCreated passes the
     * latter in as the former, so both are the same list.
     */
    public class MenuAdapter extends BaseAdapter {

        Context mContext;
        List<Menu> mMenuList;

        /**
         * The context must be an Activity, because getView casts it to get the layout inflater.
         */
        public MenuAdapter(Context context, List<Menu> menuList) {
            mContext = context;
            mMenuList = menuList;
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Menu getItem(int position) {
            return menuList.menu.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Menu item = menuList.menu.get(position);
            // For example, an image_identifier of "gym" gives the cache key "gym.png".
            String imageName = item.image_identifier + ".png";

            ViewHolder viewHolder;

            // Only a freshly inflated tile is sized and set up; a recycled tile keeps its size and
            // holder.
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.layout_menu_item, parent, false);

                float fontScale = getResources().getConfiguration().fontScale;

                float height = getResources().getDimension(R.dimen.menu_image_height);
                // Tile size follows the user's font scale: a 100 px dimension at fontScale 1.3
                // becomes 130 px.
                height = height * fontScale;

                float width = getResources().getDimension(R.dimen.menu_image_width);
                width = width * fontScale;

                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = (int)height;
                layoutParams.width = (int)width;
                convertView.setLayoutParams(layoutParams);

                // The grid's column count is reset every time a new tile is inflated, using the
                // same font scale.
                int columns = getColumnCount(fontScale);
                menuGrid.setNumColumns(columns);

                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.menu_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.menu_title);
                // The holder is stored under the menu_layout key, separate from the menu_image key
                // that carries the functionality type.
                convertView.setTag(R.id.menu_layout, viewHolder);

                //**************************************************************
                //****        Accessibility Support Code           *************

                convertView.setContentDescription(item.title + ", button.");

                int functionalityType = item.functionality_type;
                // Functionality type 5 is the notifications entry
                if (functionalityType == AppConstants.MenuItem.Notification) {
                    notificationDot = new NotificationDot(mContext, appVersion, convertView);
                }

                //********    Accessibility Support Code  END   *************
                //**************************************************************

            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.menu_layout);
                // The content description records which entry the view last showed; if it already
                // matches, the existing dot setup is kept.
                if (!(item.title + ", button.").contentEquals(convertView.getContentDescription())) {
                    // The grid recycled another entry's view: give it this entry's description and dot
                    convertView.setContentDescription(item.title + ", button.");
                    // Hides any dot left over from the notifications tile before this view shows
                    // another entry.
                    convertView.findViewById(R.id.unreadRedDot).setVisibility(View.GONE);
                    if (item.functionality_type == AppConstants.MenuItem.Notification) {
                        notificationDot = new NotificationDot(mContext, appVersion, convertView);
                    }
                }
            }

            CoreDataSupplier coreDataSupplier = GlobalData.getCoreDataSupplier();
            // Tile images come from the core data cache by file name, and the guard requires a
            // bitmap to be present.
            Result resultImage = coreDataSupplier.getMainMenuImageUsingCache(imageName);
            Bitmap image = (Bitmap) resultImage.getResult();

            Guard.AssertIsTrue(image!=null);
            viewHolder.image.setImageBitmap(image);
            viewHolder.title.setText(item.title);
            Integer functionality_type = mMenuList.get(position).functionality_type;
            // Re-tagged on every bind so a recycled view reports the entry it now shows when
            // onItemClick reads it.
            convertView.setTag(R.id.menu_image, functionality_type);

            return convertView;

        }

        class ViewHolder {
            ImageView image;
            TextView title;
        }

        /**
         * fontScale 1.3 gives 3 columns, 0.85 gives 5, and 1.0 through 1.15 gives 4, since 1.15 is
         * not greater than 1.15.
         */
        private int getColumnCount(final float fontScale) {
            int columns;
            if (fontScale > 1.15) {
                columns = 3;
            } else if (fontScale < 1) {
                columns = 5;
            } else {
                columns = 4;
            }
            return columns;
        }
    }

}
