/*
 * Drives the ID Barcode tile end to end and tests BarcodeToolbox directly. The screen first asks
 * for storage permission, then signs in inside a WebView against CmsStandInProcess, draws the CMS
 * barcode as an image and refreshes it on a timer. Other tests hold the screen's background
 * request until the screen is gone, check the CMS answers for accepted, unassigned and refused
 * tokens, and check the Code 128 encoder. The decode helpers read an image back with ZXing, and
 * count tallies requests in the recorded log.
 */
package com.peldano.fragment.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.model.Menu;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.functional.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * The sign-in page the barcode WebView is expected to load, shared with TokenFragmentTest.
     */
    static final String SIGN_IN = CmsStandInProcess.URL + "/sso/login/login-start.php?id=117";
    /**
     * The finish page whose response carries a user token; TokenFragmentTest also swaps its host
     * or password to test refusals.
     */
    static final String FINISH = CmsStandInProcess.URL + "/sso/login/login-finish.php?id=117&username=sam.student&password=hoos-2024";

    @Test
    public void barcodeAsksForStorageThenSignsInShowsTheCmsIdRefreshesAndClears() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        GridView grid = activity.findViewById(R.id.menuList);
        // Clicks the grid's ID Barcode tile directly, before storage is granted, so the permission
        // request can be observed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Menu) grid.getAdapter().getItem(i)).title.equals("ID Barcode")) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // Without the permission the screen requests it and the menu stays the visible fragment.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                AppRun.waitFor(() -> shadowOf(activity).getLastRequestedPermission()).requestedPermissions[0]);
        assertTrue(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment barcode = AppRun.openTile(activity, "ID Barcode");
        WebView web = barcode.getView().findViewById(R.id.barcodeWebView);
        AppRun.waitFor(() -> SIGN_IN.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, barcode.getView().findViewById(R.id.custom_progress).getVisibility());

        // Feeds the finish URL through the WebView's request handling, which stores the token
        // carried by the response.
        AppRun.webViewRequests(web, FINISH);
        assertEquals("tok-117-sam-8f3a2c", GlobalData.getUserFusionToken());
        ImageView image = barcode.getView().findViewById(R.id.barcodeImageView);
        // The image is decoded only once it is visible; until then the lambda yields null.
        assertEquals("2100456789", AppRun.waitFor(() -> image.getVisibility() == View.VISIBLE ? decode(image) : null));
        assertEquals(View.GONE, web.getVisibility());

        // Counts barcode requests so far; moving the main looper's clock 15 seconds ahead must
        // bring exactly one more request and a new drawable with the same code.
        int asked = count(CmsStandInProcess.received(), "/sso/api/barcode.php");
        Object drawn = image.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppRun.waitFor(() -> image.getDrawable() != drawn);
        assertEquals(asked + 1, count(CmsStandInProcess.received(), "/sso/api/barcode.php"));
        assertEquals("2100456789", decode(image));

        // Clearing sends the screen back to the sign-in page.
        barcode.getView().findViewById(R.id.clearBarcodesButton).performClick();
        AppRun.waitFor(() -> SIGN_IN.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());

        // opened again with the stored token: the barcode, with no spinner over it
        activity.onBackPressed();
        Fragment again = AppRun.openTile(activity, "ID Barcode");
        ImageView shown = again.getView().findViewById(R.id.barcodeImageView);
        assertEquals("2100456789", AppRun.waitFor(() -> shown.getVisibility() == View.VISIBLE ? decode(shown) : null));
        assertEquals(View.GONE, again.getView().findViewById(R.id.custom_progress).getVisibility());
    }

    @Test
    public void leavingTheBarcodeBeforeItsRequestRunsCrashesNothing() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GlobalData.setUserFusionToken("tok-117-sam-8f3a2c");
        // the screen's barcode request waits until the user has left the screen
        List<Runnable> held = new ArrayList<>();
        // Holds only runnables whose class is declared inside BarcodeFragment, so the screen's own
        // request waits, while every other task runs on the serial executor as usual.
        Executor waiting = r -> { if (r.getClass().getEnclosingClass() == BarcodeFragment.class) held.add(r); else AsyncTask.SERIAL_EXECUTOR.execute(r); };
        // setDefaultExecutor is hidden from the public API, so it is called by reflection; the
        // finally block restores the serial executor so later tests run tasks normally.
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor", ClassParameter.from(Executor.class, waiting));
        try {
            Fragment barcode = AppRun.openTile(activity, "ID Barcode");
            activity.onBackPressed();
            AppRun.waitFor(() -> !barcode.isAdded());
        } finally {
            ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor", ClassParameter.from(Executor.class, AsyncTask.SERIAL_EXECUTOR));
        }
        // Runs the held request on a fresh thread after the fragment is detached; get rethrows
        // anything it raised as an ExecutionException, failing the test. If nothing was held,
        // get(0) fails instead.
        FutureTask<Void> background = new FutureTask<>(held.get(0), null);
        new Thread(background).start();
        background.get();
    }

    @Test
    public void theCmsBarcodeIsTheFirstIdOfAnAcceptedTokenElseTheReason() throws Exception {
        AppRun.startToMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        // A no-op progress listener, since only the returned results matter here.
        ProgressAmount progress = amount -> { };
        // The first token yields its barcode, the second a message that none is set up, and the
        // literal Empty is refused by the CMS.
        Result<String> sam = BarcodeToolbox.GetAppBarcodeFromCMS(progress, context, CmsStandInProcess.URL, "tok-117-sam-8f3a2c");
        assertEquals("2100456789", sam.getResult());
        Result<String> nora = BarcodeToolbox.GetAppBarcodeFromCMS(progress, context, CmsStandInProcess.URL, "tok-117-nora-51d07e");
        assertEquals("There is no barcode yet set up for you.", nora.getErrorMessage());
        Result<String> refused = BarcodeToolbox.GetAppBarcodeFromCMS(progress, context, CmsStandInProcess.URL, "Empty");
        assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("Authorization has been denied"));

        assertTrue(BarcodeToolbox.checkTokenStatus(context, CmsStandInProcess.URL, "tok-117-nora-51d07e").isSuccess());
        assertFalse(BarcodeToolbox.checkTokenStatus(context, CmsStandInProcess.URL, "Empty").isSuccess());

        // With no active network info, the same accepted token now gets the offline message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("App is not connected to the internet.",
                BarcodeToolbox.GetAppBarcodeFromCMS(progress, context, CmsStandInProcess.URL, "tok-117-sam-8f3a2c").getErrorMessage());
    }

    @Test
    public void code128BitmapIsBlackAndWhiteAtLeastTheAskedSizeAndScansBack() throws Exception {
        // The arguments are the text, a height of 100 and a width of 200, as the size checks below
        // read them.
        Bitmap bitmap = BarcodeToolbox.EncodeStringAsCode128BarcodeBitmap("LIB-0045-6789", 100, 200);
        assertTrue(bitmap.getWidth() >= 200 && bitmap.getHeight() == 100);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
        }
        assertEquals("LIB-0045-6789", decode(bitmap));
        // A plain white image holds no barcode, so decode returns null.
        assertNull(decode(BarcodeToolbox.CreateImage(200, 100, Color.WHITE)));
    }

    /**
     * Assumes the image holds a BitmapDrawable; any other drawable fails with a
     * ClassCastException.
     */
    static String decode(ImageView image) {
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    // what a Code 128 scanner reads from the bitmap, or null
    static String decode(Bitmap bitmap) {
        // Copies the ARGB pixels into a luminance source, binarizes it and lets ZXing try its
        // formats; a code found in any format other than Code 128 fails the assertion.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            com.google.zxing.Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
            assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
            return read.getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }

    /**
     * Splitting on the quoted literal with limit -1 keeps trailing empty pieces, so the pieces
     * minus one is the number of occurrences: "a/xb/x" split on "/x" gives "a", "b" and "", so 2.
     * Empty text gives 0.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
