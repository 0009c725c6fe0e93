package com.peldano;

import com.peldano.cache.InMemoryCache;
import com.peldano.fragment.MenuFragment;
import com.peldano.mutable_shell.GlobalData;
import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Robolectric creates this in place of RecdApplication for every test (its "Test" prefix): each test is a new
 * process of the app, so the static state that one JVM keeps between tests starts empty again. The CMS stand-in
 * runs before the app is made: the clients that onCreate builds read its trust store then.
 */
public class TestRecdApplication extends RecdApplication {
    @Override
    public void onCreate() {
        try {
            CmsStandInProcess.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // These names must match the static fields of those classes; renaming a field breaks this
        // reflection.
        ReflectionHelpers.setStaticField(RecdApplication.class, "configuration", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "coreDataSupplier", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "notificationsDb", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "cmsDataCache", new InMemoryCache());
        ReflectionHelpers.setStaticField(GlobalData.class, "configData", new HashMap<>());
        ReflectionHelpers.setStaticField(MenuFragment.class, "menuFragmentInstance", null);
        // Clears Picasso's instance, so the next one is made for this app.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        super.onCreate();
    }
}
