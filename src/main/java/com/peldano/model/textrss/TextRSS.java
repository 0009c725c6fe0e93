/*
 * Root of the Gson-mapped text feed: its "channel" leads to children and then to the list of
 * items.
 */
package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextRSS {

    @SerializedName("channel")
    @Expose
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
