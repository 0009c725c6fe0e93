/*
 * Static helpers that read parsed school configuration. One turns a school's primary color string
 * into an Android color int, and the other collects every school id as an Integer array in list
 * order.
 */
package com.peldano.immutable_core;

import android.graphics.Color;

import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.List;

public class ConfigToolbox {

    public static final String configFile = "config.json";
    public static final String[] configFiles = new String[]{configFile};

    public static int getSchoolPrimaryColor(School school) {
        Guard.AssertIsNotNull(school);
        return Color.parseColor(school.color_codes.primary_color);
    }

    public static Integer[] schoolIdList(Schools configData) {
        Guard.AssertIsNotNull(configData);
        List<Integer> schoolIDList = new ArrayList<Integer>();
        for (School school : configData.schools) {
            // parseInt throws NumberFormatException for a non-numeric id such as "12a". An id of
            // "12" becomes 12, which must then pass the positive check.
            int schoolId = Integer.parseInt(school.school_id);
            Guard.AssertIsTrue(schoolId > 0);
            schoolIDList.add(schoolId);
        }
        return schoolIDList.toArray(new Integer[0]);
    }

}
