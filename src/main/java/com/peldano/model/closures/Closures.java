/*
 * Record of one closure, every field a public string, null until set.
 */
package com.peldano.model.closures;

public class Closures {

    public String category;

    public String type;

    public String name;

    public String date;

    public String startTime;

    public String endTime;

    public String location;
}
