package com.peldano;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.fragment.MenuFragment;
import com.peldano.model.Menu;
import com.peldano.util.FragmentToolbox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Runs the app as its user does: from the launcher, against the CMS stand-in. */
public final class AppRun {
    /** Starts the app's launcher activity and returns the main menu that it opens when its start-up is done. */
    public static MainMenuActivity startToMainMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", launch);
        // The launcher is taken from the manifest, so the run starts wherever a user's tap would
        // start.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The splash starts the main menu only when its start-up is done, so this waits for that
        // intent.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // The menu is built from the splash's own intent, so any extras it passes on arrive.
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    /** Taps the main menu's tile of that title and returns the screen that it opens. */
    public static Fragment openTile(MainMenuActivity activity, String title) throws Exception {
        GridView grid = activity.findViewById(R.id.menuList);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Menu) grid.getAdapter().getItem(i)).title.equals(title)) {
                // A tile that is not laid out has no child view; the adapter builds one for the
                // click.
                View tile = grid.getChildAt(i) != null ? grid.getChildAt(i) : grid.getAdapter().getView(i, null, grid);
                grid.performItemClick(tile, i, i);
                // Done once the visible screen is anything other than the menu.
                return waitFor(() -> {
                    Fragment visible = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
                    return visible instanceof MenuFragment ? null : visible;
                });
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * Lets the main thread run until the condition gives a value (background work goes on meanwhile); the clock
     * moves on with it, so delayed messages (e.g. Picasso's batched results) arrive too.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // Gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Moves the clock on 20 ms and runs the main-thread messages that are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            // Both null and FALSE mean "not yet", so boolean conditions work as well.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Real time passes too, so background threads can finish their work.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The web view asks its WebViewClient for the page at url (on a background thread, as the web view does). */
    public static WebResourceResponse webViewRequests(WebView view, String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // shouldInterceptRequest runs off the main thread; get() blocks and wraps its exceptions
        // in an ExecutionException.
        FutureTask<WebResourceResponse> load = new FutureTask<>(() -> shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request));
        new Thread(load).start();
        return load.get();
    }

    /** Waits until the screen shown in the activity's container is one of this type, and returns it. */
    public static <T extends Fragment> T waitForScreen(MainMenuActivity activity, Class<T> type) throws Exception {
        return waitFor(() -> {
            Fragment visible = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // isVisible() leaves out a screen that has been added but is not shown.
            return type.isInstance(visible) && visible.isVisible() ? type.cast(visible) : null;
        });
    }

    /** The texts of the shown TextViews under this view, depth first, one per line. */
    public static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        // isShown() looks at the ancestors as well, so a hidden subtree adds nothing.
        if (view.isShown() && view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
