/*
 * Wraps the parsed schools config and tracks which school is current. The constructor checks that
 * there is at least one school id and that every school has a font color, and for a multi-campus
 * config it selects the first id. getSchoolId returns the only id, or the selected campus id when
 * there are several. getCurrentSchool finds the School whose parsed school_id equals that id.
 */
package com.peldano.mutable_shell;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.immutable_core.MultiCampus;
import com.peldano.immutable_core.Transforms;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.util.Guard;

/**
 * App-specific configuration data.
 *
 * This is the "schools" config.json
 */
public class SchoolAppConfigData {

    private final Schools schoolsConfigData;
    private Integer multiCampusSchoolId = null;

    public SchoolAppConfigData(Schools schoolsConfigData) {
        Guard.AssertIsNotNull(schoolsConfigData);
        this.schoolsConfigData = schoolsConfigData;
        // The id list is derived from the config again in each method rather than being cached.
        Integer[] schoolIds = ConfigToolbox.schoolIdList(schoolsConfigData);

        // Make sure this is a single or multi-campus school
        Guard.AssertIsTrue(1 <= schoolIds.length);

        // Every school must have color_codes with a font_color, or construction fails.
        for (School s: schoolsConfigData.schools) {
            Guard.AssertIsNotNull(s.color_codes);
            Guard.AssertIsNotNull(s.color_codes.font_color, "font_color is missing in config.json");
        }

        // If this is a multi-campus school, then by default, use the first school.
        if (1 < schoolIds.length) {
            // For example, ids [12, 15] select 12 until setMultiCampusSchoolId picks another
            // campus.
            setMultiCampusSchoolId(schoolIds[0]);
        }
    }

    public int getSchoolId() {
        Integer[] schoolIds = ConfigToolbox.schoolIdList(schoolsConfigData);
        // A single-campus config ignores multiCampusSchoolId, which stays null in that case.
        if (schoolIds.length == 1) {
            return schoolIds[0];
        }
        Guard.AssertIsTrue(multiCampusSchoolId > 0);
        return multiCampusSchoolId;
    }

    public void setMultiCampusSchoolId(int schoolId) {
        // The id must pass the MultiCampus check, the config must have more than one id, and the
        // id must be one of them.
        Guard.AssertIsTrue(MultiCampus.isMultiCampusSchool(schoolId));
        Integer[] schoolIds = ConfigToolbox.schoolIdList(schoolsConfigData);
        Guard.AssertIsTrue(1 < schoolIds.length);
        Guard.AssertIsTrue(Transforms.arrayContains(schoolIds, schoolId));
        multiCampusSchoolId = schoolId;
    }

    public Schools getSchoolsConfigData() {
        Guard.AssertIsNotNull(schoolsConfigData);
        return schoolsConfigData;
    }

    public School getCurrentSchool() {
        for(School school: schoolsConfigData.schools) {
            // school_id is held as a string, so it is parsed to compare it with the int id.
            if (Integer.parseInt(school.school_id) == getSchoolId()) {
                return school;
            }
        }

        // Reached only when no school in the config matches the selected id.
        Guard.Fail();
        return null;
    }
}
