/*
 * Declares no members, so an instance carries no data.
 */
package com.peldano.model.model;

public class Description {

}
