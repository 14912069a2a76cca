/*
 * Holds a calendar's years, which both the regular and the periodic calendar reference under their
 * When key.
 */
package com.zaldetra.ctmconvert.generated.json.models.Calendar;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic.Year;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.List;

public class When extends BaseJsonObject {
    /**
     * Written as the "Years" array, and left out of the JSON while null.
     */
    @JsonProperty("Years")
    private List<Year> years;

    public List<Year> getYears() {
        return years;
    }

    public void setYears(List<Year> years) {
        this.years = years;
    }

    public When withYears(List<Year> years) {
        this.years = years;
        return this;
    }
}
