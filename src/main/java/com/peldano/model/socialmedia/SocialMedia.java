/*
 * One social media entry: media type, type, username, title and identifier.
 */
package com.peldano.model.socialmedia;

public class SocialMedia {
    public String mediatype;
    public String type;
    public String username;
    public String title;
    public String identifier;
}
