package com.peldano.model.textrss;

public class Attribs {
}
