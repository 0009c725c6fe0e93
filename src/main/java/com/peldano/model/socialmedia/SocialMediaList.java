/*
 * Holds a list of social media entries in its socialmedia field.
 */
package com.peldano.model.socialmedia;

import java.util.List;

public class SocialMediaList {
    public List<SocialMedia> socialmedia;
}
