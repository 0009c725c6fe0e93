/*
 * Checks a SharedPreferencesUserSettings store through the UserSettings interface: values written
 * with SetValue read back unchanged, including an empty string, and IsExistingKey reports whether
 * a key was set. Test runs the four checks in a fixed order. Each check builds its own settings
 * object and uses its own key, so no check depends on data another one wrote.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import com.peldano.service.UserSettings;
import com.peldano.service.implementation.SharedPreferencesUserSettings;

import org.junit.Assert;
import org.junit.Test;

public class SharedPreferencesUserSettings_Test
{
    private static final String TAG = "SharedPreferencesUserSe";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        SetValue_GetValue_smokeTest( context );

        SetValue_GetValue_BlankValue( context );

        IsExistingKey_ReturnsFalse_WhenKeyNotYetSet( context );

        IsExistingKey_ReturnsTrue_WhenKeyHasBeenSet( context );

        Log.i( TAG, "Test - Finish" );
    }

    @Test
    public static void IsExistingKey_ReturnsFalse_WhenKeyNotYetSet( Context context )
    {
        final String TEST_KEY = "TEST_KEY_HASVALUE_RETURNSFALSE_WHENKEYNOTYETSET";

        UserSettings userSettings = new SharedPreferencesUserSettings( context );

        // This holds only while nothing has ever stored TEST_KEY; no other method here writes this
        // key.
        Boolean result = userSettings.IsExistingKey( TEST_KEY );

        // result is a Boolean, so a null return also fails the comparison with false.
        Assert.assertEquals( false, result );
    }

    public static void IsExistingKey_ReturnsTrue_WhenKeyHasBeenSet( Context context )
    {
        final String TEST_KEY = "TEST_KEY_HASVALUE_RETURNSTRUE_WHENKEYHASBEENSET";

        UserSettings userSettings = new SharedPreferencesUserSettings( context );

        userSettings.SetValue( TEST_KEY, "My Value" );

        Boolean result = userSettings.IsExistingKey( TEST_KEY );

        Assert.assertEquals( true, result );
    }

    @Test
    public static void SetValue_GetValue_BlankValue( Context context )
    {
        final String TEST_KEY = "TEST_KEY_SETVALUE_GETVALUE_BLANKVALUE";
        final String BLANK_TEST_VALUE = "";

        UserSettings userSettings = new SharedPreferencesUserSettings( context );

        // The empty value has to read back as the empty string itself, not as null.
        userSettings.SetValue( TEST_KEY, BLANK_TEST_VALUE );

        String result = userSettings.GetValue( TEST_KEY );
        Assert.assertEquals( BLANK_TEST_VALUE, result );
    }

    @Test
    public static void SetValue_GetValue_smokeTest( Context context )
    {
        final String TEST_KEY = "TEST_KEY_GETVALUE_SMOKETEST";
        final String TEST_VALUE1 = "Value1";

        UserSettings userSettings = new SharedPreferencesUserSettings( context );

        userSettings.SetValue( TEST_KEY, TEST_VALUE1 );

        String result = userSettings.GetValue( TEST_KEY );
        Assert.assertEquals( TEST_VALUE1, result );
    }

}
