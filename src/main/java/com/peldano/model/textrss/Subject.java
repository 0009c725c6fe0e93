/*
 * An empty class with no fields or methods of its own.
 */
package com.peldano.model.textrss;

public class Subject {
}
