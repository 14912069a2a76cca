/*
 * A job model with a Type and a ConnectionProfile, each set through a setter or a chainable with
 * method; anything else goes into additional properties.
 */
package com.zaldetra.ctmconvert.generated.json.models.job_types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;

public class ApplicationIntegratorJob extends BaseJob {
    /**
     * A plain string, unlike the enum types of the folder models, so any Type value is accepted
     * and written.
     */
    @JsonProperty("Type")
    private String type;
    @JsonProperty("ConnectionProfile")
    private String connectionProfile;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ApplicationIntegratorJob withType(String type) {
        this.type = type;
        return this;
    }

    public String getConnectionProfile() {
        return connectionProfile;
    }

    public void setConnectionProfile(String connectionProfile) {
        this.connectionProfile = connectionProfile;
    }

    public ApplicationIntegratorJob withConnectionProfile(String connectionProfile) {
        this.connectionProfile = connectionProfile;
        return this;
    }
}
