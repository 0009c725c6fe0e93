/*
 * Maps numeric school ids to campus records and answers lookups on them. A static initializer
 * fills one private HashMap with 42 entries when the class loads, and after that the map is only
 * read. Nested classes name the ids of some campus groups, and those constants serve as map keys,
 * while four entries use bare literals. isMultiCampusSchool is the membership test. Both getters
 * check it through Guard before reading the Campus, so callers should test membership first for
 * any id that may be absent.
 */
package com.peldano.immutable_core;

import com.peldano.util.Guard;

import java.util.HashMap;
import java.util.Map;

public class MultiCampus {

    /**
     * Keyed by school id. Each key appears once in the initializer, so no put replaces an earlier
     * one; adding an entry with an existing id would silently overwrite that campus.
     */
    private static final Map<Integer, Campus> multiCampusSchools = new HashMap<>();

    static {
        // Each entry passes the display name, view controller name and header image name, in that
        // constructor order. Entries that share a view controller name belong to one group, such
        // as ids 12 and 13, which both use SheridanView.
        multiCampusSchools.put(12, new Campus("Trafalgar", "SheridanView", "topbanner.png"));
        multiCampusSchools.put(13, new Campus("Davis", "SheridanView", "topbannerDavis.png"));
        multiCampusSchools.put(28, new Campus("Herbert", "miamiView", "topbannerHerbert.png"));
        multiCampusSchools.put(29, new Campus("UHealth", "miamiView", "topbannerUHealth.png"));
        // Georgia State entries use named constants as keys, while the four entries above use
        // literal ids.
        multiCampusSchools.put(GeorgiaState.Atlanta, new Campus("Atlanta", "refToGeorgiaStateCampusChooser", "iOS Header Template - Atlanta.png"));
        multiCampusSchools.put(GeorgiaState.Clarkston, new Campus("Clarkston", "refToGeorgiaStateCampusChooser", "iOS Header Template - Clarkston.png"));
        multiCampusSchools.put(GeorgiaState.Decatur, new Campus("Decatur", "refToGeorgiaStateCampusChooser", "iOS Header Template - Decatur.png"));
        multiCampusSchools.put(GeorgiaState.Dunwoody, new Campus("Dunwoody", "refToGeorgiaStateCampusChooser", "iOS Header Template - Dunwoody.png"));
        multiCampusSchools.put(GeorgiaState.Newton, new Campus("Newton", "refToGeorgiaStateCampusChooser", "iOS Header Template - Newton.png"));
        // Header image names in this block and below end in the school id: Tempe is 156 and its
        // image is app_menu_header_156.png. Changing an id therefore means changing its image name
        // too.
        multiCampusSchools.put(ArizonaState.Downtown, new Campus("Downtown Pheonix", "arizonaStateView", "app_menu_header_154.png"));
        multiCampusSchools.put(ArizonaState.Polytechnic, new Campus("Polytechnic", "arizonaStateView", "app_menu_header_155.png"));
        multiCampusSchools.put(ArizonaState.Tempe, new Campus("Tempe", "arizonaStateView", "app_menu_header_156.png"));
        multiCampusSchools.put(ArizonaState.West, new Campus("West", "arizonaStateView", "app_menu_header_157.png"));
        multiCampusSchools.put(JeffersonParish.Avondale, new Campus("Avondale", "JeffersonParish", "app_menu_header_190.png"));
        multiCampusSchools.put(JeffersonParish.BridgeCity, new Campus("Bridge City", "JeffersonParish", "app_menu_header_191.png"));
        multiCampusSchools.put(JeffersonParish.Cleary, new Campus("Cleary", "JeffersonParish", "app_menu_header_192.png"));
        multiCampusSchools.put(JeffersonParish.Delta, new Campus("Delta", "JeffersonParish", "app_menu_header_193.png"));
        multiCampusSchools.put(JeffersonParish.Estelle, new Campus("Estelle", "JeffersonParish", "app_menu_header_194.png"));
        multiCampusSchools.put(JeffersonParish.Girard, new Campus("Girard", "JeffersonParish", "app_menu_header_195.png"));
        multiCampusSchools.put(JeffersonParish.Jacobs, new Campus("Jacobs", "JeffersonParish", "app_menu_header_196.png"));
        multiCampusSchools.put(JeffersonParish.Jefferson, new Campus("Jefferson", "JeffersonParish", "app_menu_header_197.png"));
        multiCampusSchools.put(JeffersonParish.JohnnyBright, new Campus("Johnny Bright", "JeffersonParish", "app_menu_header_198.png"));
        multiCampusSchools.put(JeffersonParish.KennedyHeights, new Campus("Kennedy Heights", "JeffersonParish", "app_menu_header_199.png"));
        multiCampusSchools.put(JeffersonParish.KingsGrant, new Campus("Kings Grant", "JeffersonParish", "app_menu_header_200.png"));
        multiCampusSchools.put(JeffersonParish.Lakeshore, new Campus("Lakeshore", "JeffersonParish", "app_menu_header_201.png"));
        multiCampusSchools.put(JeffersonParish.LaSallePark, new Campus("LaSalle Park", "JeffersonParish", "app_menu_header_202.png"));
        multiCampusSchools.put(JeffersonParish.Lemon, new Campus("Lemon", "JeffersonParish", "app_menu_header_203.png"));
        multiCampusSchools.put(JeffersonParish.LittleFarms, new Campus("Little Farms", "JeffersonParish", "app_menu_header_204.png"));
        multiCampusSchools.put(JeffersonParish.Miley, new Campus("Miley", "JeffersonParish", "app_menu_header_205.png"));
        multiCampusSchools.put(JeffersonParish.MLK, new Campus("MLK", "JeffersonParish", "app_menu_header_206.png"));
        multiCampusSchools.put(JeffersonParish.Nicholson, new Campus("Nicholson", "JeffersonParish", "app_menu_header_207.png"));
        multiCampusSchools.put(JeffersonParish.Oakdale, new Campus("Oakdale", "JeffersonParish", "app_menu_header_208.png"));
        multiCampusSchools.put(JeffersonParish.Owens, new Campus("Owens", "JeffersonParish", "app_menu_header_209.png"));
        multiCampusSchools.put(JeffersonParish.PARD, new Campus("PARD", "JeffersonParish", "app_menu_header_210.png"));
        multiCampusSchools.put(JeffersonParish.Pontiff, new Campus("Pontiff", "JeffersonParish", "app_menu_header_211.png"));
        multiCampusSchools.put(JeffersonParish.RoseThorne, new Campus("Rose Thorne", "JeffersonParish", "app_menu_header_212.png"));
        multiCampusSchools.put(JeffersonParish.SpecialNeeds, new Campus("Special Needs", "JeffersonParish", "app_menu_header_213.png"));
        multiCampusSchools.put(JeffersonParish.Terrytown, new Campus("Terrytown", "JeffersonParish", "app_menu_header_214.png"));
        multiCampusSchools.put(JeffersonParish.Waggaman, new Campus("Waggaman", "JeffersonParish", "app_menu_header_215.png"));
        multiCampusSchools.put(JeffersonParish.Woodmere, new Campus("Woodmere", "JeffersonParish", "app_menu_header_216.png"));
        multiCampusSchools.put(UniversityOfSouthFlorida.Tampa, new Campus("Tampa", "universityofsouthfloridaStateView", "app_menu_header_225.png"));
        multiCampusSchools.put(UniversityOfSouthFlorida.StPetersburg, new Campus("St. Petersburg", "universityofsouthfloridaStateView", "app_menu_header_226.png"));
    }

    /**
     * Id constants for a group of campuses that all use the same view controller name in the map.
     * The ids are not contiguous: 17, then 48 and 50 to 52.
     */
    public static class GeorgiaState {

        public static final int Atlanta = 17;
        public static final int Clarkston = 48;
        public static final int Decatur = 50;
        public static final int Dunwoody = 51;
        public static final int Newton = 52;

    }

    /**
     * Four consecutive ids, 154 to 157, each keyed to a campus whose header image name ends in the
     * same number.
     */
    public static class ArizonaState {

        public static final int Downtown = 154;
        public static final int Polytechnic = 155;
        public static final int Tempe = 156;
        public static final int West = 157;

    }

    /**
     * Twenty-seven consecutive ids from 190 to 216; each one maps to the image
     * app_menu_header_<id>.png.
     */
    public static class JeffersonParish {

        public static final int Avondale = 190;
        public static final int BridgeCity = 191;
        public static final int Cleary = 192;
        public static final int Delta = 193;
        public static final int Estelle = 194;
        public static final int Girard = 195;
        public static final int Jacobs = 196;
        public static final int Jefferson = 197;
        public static final int JohnnyBright = 198;
        public static final int KennedyHeights = 199;
        public static final int KingsGrant = 200;
        public static final int Lakeshore = 201;
        public static final int LaSallePark = 202;
        public static final int Lemon = 203;
        public static final int LittleFarms = 204;
        public static final int Miley = 205;
        public static final int MLK = 206;
        public static final int Nicholson = 207;
        public static final int Oakdale = 208;
        public static final int Owens = 209;
        public static final int PARD = 210;
        public static final int Pontiff = 211;
        public static final int RoseThorne = 212;
        public static final int SpecialNeeds = 213;
        public static final int Terrytown = 214;
        public static final int Waggaman = 215;
        public static final int Woodmere = 216;

    }

    /**
     * Two ids, 225 and 226, that share one view controller name in the map.
     */
    public static class UniversityOfSouthFlorida {

        public static final int Tampa = 225;
        public static final int StPetersburg = 226;

    }

    /**
     * Immutable value stored per id. It is private, so callers see only the strings returned by
     * the static getters.
     */
    private static class Campus {

        public final String name;
        /**
         * Shared by every campus in one group, so it marks the group rather than the single
         * campus.
         */
        public final String viewControllerName;
        public final String headerImageName;

        public Campus(String name,
                      String viewControllerName,
                      String headerImageName) {
            this.name = name;
            this.viewControllerName = viewControllerName;
            this.headerImageName = headerImageName;
        }

    }

    /**
     * Looks up the campus and returns its header image name; for example, 13 gives
     * topbannerDavis.png. The Guard check comes first because for an unknown id get returns null,
     * and the next line would dereference it.
     */
    public static String getHeaderImageNameForSchool(final int schoolId) {
        Guard.AssertIsTrue(isMultiCampusSchool(schoolId));
        final Campus campus = multiCampusSchools.get(schoolId);
        return campus.headerImageName;
    }

    /**
     * Works like the header image getter but returns the group's view controller name; for
     * example, 29 gives miamiView and 155 gives arizonaStateView.
     */
    public static String getViewControllerNameForSchool(final int schoolId) {
        Guard.AssertIsTrue(isMultiCampusSchool(schoolId));
        final Campus campus = multiCampusSchools.get(schoolId);
        return campus.viewControllerName;
    }

    /**
     * Uses get rather than containsKey, which gives the same answer here because no entry maps to
     * a null Campus. The returned boxed Boolean is never null.
     */
    public static Boolean isMultiCampusSchool(final int schoolId) {
        final Campus match = multiCampusSchools.get(schoolId);
        return (match != null);
    }

}
