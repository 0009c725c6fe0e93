/*
 * Parsed record for one school: a string id, URL strings, colors, social media entries, menu
 * entries and a dynamic-menu flag.
 */
package com.peldano.model;

import com.peldano.model.socialmedia.SocialMedia;

import java.util.List;

public class School {

    public String school_id;
    public String cms_url;
    public String fusion_url;
    public ColorCodes color_codes;
    public List<SocialMedia> socialmedia;
    public List<Menu> menu;
    public Boolean is_dynamic_app_menu_enabled;

}
