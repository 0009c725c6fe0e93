/*
 * A schedule category name with its list of days.
 */
package com.peldano.model.schedule;

import java.util.List;

public class Category {
    public String category;
    public List<Days> days;
}
