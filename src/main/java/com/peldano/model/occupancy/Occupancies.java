/*
 * Serializable wrapper whose capitalized Occupancies field holds Occupancy entries.
 */
package com.peldano.model.occupancy;

import java.io.Serializable;
import java.util.List;

public class Occupancies implements Serializable {

    public List<Occupancy> Occupancies;

}
