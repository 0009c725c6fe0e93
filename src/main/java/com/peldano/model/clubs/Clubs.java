/*
 * Wraps a public list of Club entries, null until assigned.
 */
package com.peldano.model.clubs;

import java.util.List;

public class Clubs {

    public List<Club> clubs;
}
