/*
 * Serializable wrapper holding a top-level list of Menu entries.
 */
package com.peldano.model;

import java.io.Serializable;
import java.util.List;

public class CmsMenuList implements Serializable {
    public List<Menu> menu;
}
