package com.privotec;

import android.content.Intent;
import android.os.Bundle;

import com.peldano.util.Guard;

public class TestToolbox
{
    /**
     * Only the exact string "1" under "RunTests" enables tests. No extras, a missing key, "", or
     * any other text such as "true" gives false. Bundle.getString returns null for a non-String
     * extra, so an int 1 also gives false.
     */
    public static boolean ShouldTestsBeRun( Intent currentIntent )
    {
        Guard.AssertIsNotNull( currentIntent );

        Bundle bundle = currentIntent.getExtras();
        if( bundle == null )
        {
            // case: intent does not have Extras
            return false;
        }
        String string = bundle.getString("RunTests");
        if( string == null )
        {
            // case: missing key "RunTests"
            return false;
        }
        if( string.isEmpty() )
        {
            // case: key-value pair "RunTests" = ""
            return false;
        }
        if( string.equals("1") )
        {
            // case: key-value pair "RunTests" = "1"
            return true;
        }

        // Default
        return false;
    }
}
