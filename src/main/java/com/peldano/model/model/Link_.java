package com.peldano.model.model;

/** An RSS node turned into JSON: {"attribs": ..., "text": ...}, as Link. */
public class Link_ extends Link {
}
