/*
 * UI helpers: thread checks, menu bitmaps, a dialog for push messages, and a hook that runs the
 * in-app tests. The bitmap lookup falls back in three steps: the assets folder, then a drawable
 * named like the file without its extension, then a generated checkerboard. The two loaders report
 * through Result instead of throwing, so getMainMenuBitmapFromDevice can move on to the next
 * source. The popup method checks the menu fragment twice: once on the calling thread and again on
 * the UI thread just before the dialog is shown.
 */
package com.peldano.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.peldano.RecdApplication;
import com.peldano.fragment.MenuFragment;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.privotec.MasterTest;

import java.io.IOException;
import java.io.InputStream;

public class UiToolbox {
    private static final String TAG = UiToolbox.class.getSimpleName();

    /**
     * True only on the thread of the main Looper, the one Android uses for views.
     */
    public static boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * A grey and white checkerboard: the placeholder for a menu image that is not available.
     */
    public static Bitmap getCheckerboardBitmap() {
        // 64 by 64 pixels in 8-pixel squares gives an 8 by 8 board.
        final int size = 64;
        final int square = 8;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Colour depends on the parity of the square's column plus row: pixel (0,0) is
                // square (0,0), sum 0, light grey; pixel (8,0) is square (1,0), sum 1, white;
                // pixel (8,8) is square (1,1), sum 2, grey again.
                bitmap.setPixel(x, y, ((x / square + y / square) % 2 == 0) ? Color.LTGRAY : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * The menu image shipped with the app: from the assets, else from the drawables, else the checkerboard.
     */
    public static Bitmap getMainMenuBitmapFromDevice(Context context, String imageNameWithPngExtension) {
        Result<Bitmap> result = getMainMenuBitmapFromLocalAssets(context, imageNameWithPngExtension);
        // A missing or undecodable asset falls through to the drawables; a found asset is used
        // even if a drawable of the same name exists.
        if (!result.isSuccess()) {
            result = getMainMenuBitmapFromLocalResources(context, imageNameWithPngExtension);
        }
        if (result.isSuccess()) {
            return result.getResult();
        }
        Log.w(TAG, "Menu image could not be found: " + imageNameWithPngExtension);
        return getCheckerboardBitmap();
    }

    public static Result<Bitmap> getMainMenuBitmapFromLocalAssets(Context context, String imageNameWithPngExtension) {
        Guard.AssertIsNotNull(context);
        // Try-with-resources closes the asset stream whether decoding succeeds or fails.
        try (InputStream stream = context.getAssets().open(imageNameWithPngExtension)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream returns null when the bytes are not a decodable image, which is
            // reported as a failure instead of returning a null bitmap.
            if (bitmap == null) {
                return new Failure<>("Asset is not an image: " + imageNameWithPngExtension);
            }
            return new Success<>(bitmap);
        } catch (IOException e) {
            return new Failure<>("No asset named " + imageNameWithPngExtension, e);
        }
    }

    public static Result<Bitmap> getMainMenuBitmapFromLocalResources(Context context, String imageNameWithPngExtension) {
        Guard.AssertIsNotNull(context);
        // Strips everything from the last dot, so "header_3.png" becomes "header_3", and "a.b.png"
        // becomes "a.b". The name must contain a dot, since lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws.
        String imageName = imageNameWithPngExtension.substring(0, imageNameWithPngExtension.lastIndexOf("."));
        // Resolves the name only among drawables; a missing one gives a Failure whose message is
        // passed on unchanged.
        Result<Integer> idResult = Util.getResourceIdFromString(context, imageName);
        if (!idResult.isSuccess()) {
            return new Failure<>(idResult);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), idResult.getResult());
        if (bitmap == null) {
            return new Failure<>("Drawable is not an image: " + imageName);
        }
        return new Success<>(bitmap);
    }

    /**
     * Shows the push notification message in a popup over the menu, if the menu is on screen.
     */
    public static void displayPopupContainingPushNotificationMessage(final MenuFragment menuFragment, final String message) {
        // Without a menu attached to an activity there is nowhere to show the dialog, so the
        // message is only logged.
        if (menuFragment == null || menuFragment.getActivity() == null) {
            Log.d(TAG, "No menu to show the message on: " + message);
            return;
        }
        final FragmentActivity activity = menuFragment.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the fragment can be detached or the
                // activity start finishing between posting this Runnable and running it.
                if (!menuFragment.isAdded() || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Runs the in-app self-tests.
     */
    public static void runTests() {
        Log.i(TAG, "Running the in-app tests");
        // Uses the application context, so the tests need no activity.
        MasterTest.Test(RecdApplication.getAppContext());
    }
}
