/*
 * Groups fixed integer constants by area; MenuItem holds one value.
 */
package com.peldano.immutable_core;

public class AppConstants {

    public class MenuItem {
        public static final int Notification = 5;
    }

}
