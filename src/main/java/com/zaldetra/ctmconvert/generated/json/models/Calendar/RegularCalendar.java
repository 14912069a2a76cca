/*
 * A regular calendar in the JSON models: a fixed Type plus a Server and a When that holds its
 * years, each set by a setter or by a chainable with method.
 */
package com.zaldetra.ctmconvert.generated.json.models.Calendar;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

public class RegularCalendar extends BaseJsonObject {
    /**
     * Final and initialized here, so each instance writes this Type with no setter call.
     */
    @JsonProperty("Type")
    private final String type = "Calendar:Regular";
    @JsonProperty("Server")
    private String server;
    @JsonProperty("When")
    private When when;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public RegularCalendar withServer(String server) {
        this.server = server;
        return this;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public RegularCalendar withWhen(When when) {
        this.when = when;
        return this;
    }
}
