/*
 * A generic job model with only a Type; chain withType before withAdditionalProperty, because
 * withAdditionalProperty returns BaseJsonObject rather than Job.
 */
package com.zaldetra.ctmconvert.generated.json.models.job_types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;

public class Job extends BaseJob {
    @JsonProperty("Type")
    private String type;

    public Job withType(String type) {
        this.type = type;
        return this;
    }
}
