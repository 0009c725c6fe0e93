/*
 * Plain holder for one ad's url and id strings, both public.
 */
package com.peldano.model.ads;

public class Ad {

    public String url;

    public String id;

}
