/*
 * Top-level container listing every school; ConfigToolbox reads its schools list.
 */
package com.peldano.model;

import java.util.List;

public class Schools{
    public List<School> schools;

    public Schools(){

    }
}
