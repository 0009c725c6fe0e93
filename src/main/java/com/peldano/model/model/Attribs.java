/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.peldano.model.model;

public class Attribs {

}
