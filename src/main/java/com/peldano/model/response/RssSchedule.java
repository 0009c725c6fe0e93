/*
 * Wraps a single Channel object as the schedule response body.
 */
package com.peldano.model.response;

import com.peldano.model.model.Channel;

public class RssSchedule {
    public Channel channel;
}
