/*
 * Holds the single SchoolAppConfigData for the app and exposes the selected school and the school
 * list from it. The data is set once, and reading it, the selected school or the school list
 * asserts that it has been set first.
 */
package com.peldano;

import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.mutable_shell.SchoolAppConfigData;
import com.peldano.util.Guard;

public class Configuration {
    public final static float version = 1.0f;
    public final static String device = "Android";
    private SchoolAppConfigData schoolAppConfigData = null;

    public boolean isSchoolAppConfigDataLoaded(){
        return (schoolAppConfigData != null);
    }

    public void setSchoolAppConfigData(SchoolAppConfigData schoolData) {
        Guard.AssertIsNotNull(schoolData);
        // Set-once rule: a second call fails this Guard assertion rather than replacing the loaded
        // data.
        Guard.AssertIsTrue(!isSchoolAppConfigDataLoaded());
        this.schoolAppConfigData = schoolData;
    }

    public SchoolAppConfigData getSchoolAppConfigData() {
        Guard.AssertIsNotNull(this.schoolAppConfigData);
        return this.schoolAppConfigData;
    }

    public School getSelectedSchool() {
        Guard.AssertIsNotNull(this.schoolAppConfigData);
        return this.schoolAppConfigData.getCurrentSchool();
    }

    public Schools getSchools() {
        Guard.AssertIsNotNull(this.schoolAppConfigData);
        Schools schools = new Schools();
        // The new Schools wrapper shares the same list object as the config data, so a change made
        // to the list through either one is seen by both.
        schools.schools = this.schoolAppConfigData.getSchoolsConfigData().schools;

        return schools;
    }

    public void setSelectedSchool(School selectedSchool) {
        Guard.AssertIsNotNull(selectedSchool);
        // The selection is stored as an integer parsed from the school's string id, e.g. "12"
        // becomes 12; a non-numeric id throws NumberFormatException.
        this.schoolAppConfigData.setMultiCampusSchoolId(Integer.parseInt(selectedSchool.school_id));
    }

    public boolean HasDataBeenSet(){
        return isSchoolAppConfigDataLoaded();
    }

}
