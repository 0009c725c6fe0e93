/*
 * Wraps a public list of IntramuralCategory entries, null until something assigns it.
 */
package com.peldano.model.Intramural;

import java.util.List;

public class IntramuralCategories {

    public List<IntramuralCategory> categories;


}
