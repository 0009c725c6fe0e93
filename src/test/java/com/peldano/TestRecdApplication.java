package com.peldano;

import com.peldano.cache.InMemoryCache;
import com.peldano.fragment.MenuFragment;
import com.peldano.mutable_shell.GlobalData;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric creates this in place of RecdApplication for every test (its "Test" prefix): each test is a new
 * process of the app, so the static state that one JVM keeps between tests starts empty again.
 */
public class TestRecdApplication extends RecdApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(RecdApplication.class, "configuration", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "coreDataSupplier", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "notificationsDb", null);
        ReflectionHelpers.setStaticField(GlobalData.class, "cmsDataCache", new InMemoryCache());
        ReflectionHelpers.setStaticField(GlobalData.class, "configData", new HashMap<>());
        ReflectionHelpers.setStaticField(MenuFragment.class, "menuFragmentInstance", null);
        super.onCreate();
    }
}
