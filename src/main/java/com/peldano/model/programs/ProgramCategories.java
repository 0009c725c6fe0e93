/*
 * Holds a list of program categories, one object per category.
 */
package com.peldano.model.programs;

import java.util.List;

public class ProgramCategories {
    public List<ProgramCategory> categories;
}
