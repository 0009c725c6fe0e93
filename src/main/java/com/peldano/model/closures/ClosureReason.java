/*
 * Pairs a reason id and text with the Closures entries under it.
 */
package com.peldano.model.closures;

import java.util.List;

public class ClosureReason {

    public String id;

    public String reason;

    public List<Closures> closures;
}
