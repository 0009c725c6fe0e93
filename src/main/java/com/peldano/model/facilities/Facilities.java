/*
 * Wraps a public list of Facility entries, null until assigned.
 */
package com.peldano.model.facilities;

import java.util.List;

public class Facilities {

    public List<Facility> facilities;
}
