/*
 * A periodic calendar in the JSON models, written by Jackson with its fixed Type, its Server and
 * its When; the with methods return this so that calls chain.
 */
package com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.When;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

public class PeriodicCalendar extends BaseJsonObject {
    /**
     * Final and set here, so every instance writes this Type.
     */
    @JsonProperty("Type")
    private final String type = "Calendar:Periodic";
    @JsonProperty("Server")
    private String server;
    @JsonProperty("When")
    private When when;

    public PeriodicCalendar withServer(String server) {
        this.server = server;
        return this;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public PeriodicCalendar withWhen(When when) {
        this.when = when;
        return this;
    }
}
