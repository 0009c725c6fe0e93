/*
 * Holds one school id, checked to be positive, and an ad list, checked to be non-null, both set at
 * construction.
 */
package com.peldano.immutable_core;

import com.peldano.model.ads.Ad;
import com.peldano.util.Guard;

import java.util.List;

public class ImmutableConfigData {

    public int schoolId;

    public final List<Ad> ads;

    public ImmutableConfigData(int schoolId, List<Ad> ads) {
        Guard.AssertIsTrue(schoolId > 0);
        this.schoolId = schoolId;
        Guard.AssertIsNotNull(ads);
        this.ads = ads;
    }

}
