package com.peldano.model.textrss;

import com.peldano.model.model.Link;

/** An RSS node turned into JSON: {"attribs": ..., "text": ...}, as model.model.Link. */
public class PubDate extends Link {
}
