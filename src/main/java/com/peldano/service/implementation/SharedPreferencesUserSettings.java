/*
 * Stores string settings in the app's default SharedPreferences, obtained once in the constructor
 * from the given Context. Each method passes its key through Guard as non-null and non-empty
 * before touching the preferences.
 */
package com.peldano.service.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.peldano.service.UserSettings;
import com.peldano.util.Guard;

public class SharedPreferencesUserSettings implements UserSettings {

    private SharedPreferences settings = null;

    public SharedPreferencesUserSettings(Context currentContext) {
        Guard.AssertIsNotNull(currentContext);

        this.settings = PreferenceManager.getDefaultSharedPreferences(currentContext);
    }

    @Override
    public Boolean IsExistingKey(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());

        return this.settings.contains(key);
    }

    @Override
    public String GetValue(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());
        // A missing key goes to Guard as a failed condition rather than being returned as null, so
        // callers check IsExistingKey first.
        Guard.AssertIsTrue(IsExistingKey(key), "Non-existant key: " + key);

        String value = this.settings.getString(key, null);
        Guard.AssertIsNotNull(value);

        return value;
    }

    @Override
    public void SetValue(String key, String value) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(!key.isEmpty());

        Guard.AssertIsNotNull(value);

        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following GetValue sees the new value.
        editor.apply();
    }
}
