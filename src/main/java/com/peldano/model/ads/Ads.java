/*
 * Holds Ad entries in a list that starts empty rather than null.
 */
package com.peldano.model.ads;

import java.util.ArrayList;
import java.util.List;

public class Ads {

    public List<Ad> ads = new ArrayList<>();
}
