/*
 * Contract for a string key–value settings store, with Keys naming its Token and Barcode entries.
 */
package com.peldano.service;

public interface UserSettings {

    class Keys {
        public static final String Token = "Token";
        public static final String Barcode = "Barcode";
    }

    Boolean IsExistingKey(String key);

    String GetValue(String key);

    void SetValue(String key, String value);

}
