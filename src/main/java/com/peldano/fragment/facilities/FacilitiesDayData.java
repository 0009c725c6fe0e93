package com.peldano.fragment.facilities;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the days of the week, in the order of a facility's hours1 (Sunday) .. hours7 (Saturday).
 */
public class FacilitiesDayData {

    public static List<String> getData() {
        return Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
    }
}
