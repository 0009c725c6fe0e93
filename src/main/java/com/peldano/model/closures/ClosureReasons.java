/*
 * Wraps the public list of ClosureReason entries, null until assigned.
 */
package com.peldano.model.closures;

import java.util.List;

public class ClosureReasons {

    public List<ClosureReason> reasons;

}
