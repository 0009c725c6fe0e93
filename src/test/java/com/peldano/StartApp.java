/*
 * Drives the app from its launcher to the main menu and prints each tile's title. It reports
 * whether the ad is the CMS's clickable one, then renders the window's decor view into a PNG.
 * NATIVE graphics mode makes drawing produce real pixels, so the screenshot is not blank.
 */
package com.peldano;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldano.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the app from its launcher against the CMS stand-in; prints the main menu's tiles and
 * the ad shown, and writes a screenshot to target/main-menu.png. (Not a test: Surefire runs it only when named.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        GridView grid = activity.findViewById(R.id.menuList);
        System.out.println("Main menu tiles:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + ((Menu) grid.getAdapter().getItem(i)).title);
        }
        ImageView ad = activity.findViewById(R.id.ad_image);
        // The ad image arrives asynchronously; until a drawable is set there is nothing to judge
        // or draw.
        AppRun.waitFor(() -> ad.getDrawable() != null);
        // A click listener is taken to mean the CMS's ad; clicking it records the started intent,
        // whose data is the ad's target.
        if (ad.hasOnClickListeners()) {
            ad.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("Ad: the CMS's ad, which opens " + opened.getData());
        } else {
            System.out.println("Ad: the default banner");
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-menu.png");
    }
}
