/*
 * A date, time and place triple, each kept as a string.
 */
package com.peldano.model.schedule;

public class TimeAndPlace {
    public String TimeAndPlaceDate;
    public String TimeAndPlaceTime;
    public String TimeAndPlacePlace;
}
