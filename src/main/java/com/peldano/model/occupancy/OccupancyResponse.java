/*
 * Wraps an OccupancyStats object under a single public field named value.
 */
package com.peldano.model.occupancy;

public class OccupancyResponse {
    public OccupancyStats value;

}
