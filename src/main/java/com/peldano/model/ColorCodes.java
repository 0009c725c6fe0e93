/*
 * Plain holder of color strings for a school; ConfigToolbox parses primary_color with
 * Color.parseColor.
 */
package com.peldano.model;

public class ColorCodes {
    public String primary_color;
    public String secondary_color;
    public String header_text_color;
    public String section_color;
    public String font_color;
    public String primary_font_color;
    public String register_button_text_color;
    public String accent_color;
}
