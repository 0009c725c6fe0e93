/*
 * Helpers for the support fragment manager. startFragment swaps the fragment in a container and
 * records the swap on the back stack. getVisibleFragment searches the manager's fragments for one
 * that is on screen. Neither keeps any state of its own.
 */
package com.peldano.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentToolbox {

    public static void startFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        Guard.AssertIsNotNull(activity);
        Guard.AssertIsNotNull(fragment);
        // Replaces whatever fragment is in the container, so only the new one remains there.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // Without this, Back would not return to the fragment that was replaced.
        transaction.addToBackStack(null);
        // commit schedules the transaction; it runs later on the main thread, so the new fragment
        // is not yet attached when this method returns.
        transaction.commit();
    }

    /**
     * The fragment currently shown, or null if none is visible.
     */
    public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
        // Returns the first visible fragment in the manager's list order; if several are visible,
        // later ones are never seen.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
