/*
 * Top-level container holding the list of schedule categories.
 */
package com.peldano.model.schedule;

import java.util.List;

public class Categories {
    public List<Category> categories;
}
