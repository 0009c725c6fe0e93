/*
 * Groups Intramurals entries under a category id and category text; all fields are public.
 */
package com.peldano.model.Intramural;

import java.util.List;

public class IntramuralCategory {

    public String id;

    public String category;

    public List<Intramurals> intramurals;
}
