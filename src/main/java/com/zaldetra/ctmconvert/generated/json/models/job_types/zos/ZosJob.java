/*
 * A ZosJob model whose only field is Type; every other property travels as an additional property.
 */
package com.zaldetra.ctmconvert.generated.json.models.job_types.zos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ZosJob extends BaseZosJob {
    @JsonProperty("Type")
    private String type;

    public ZosJob withType(String type) {
        this.type = type;
        return this;
    }
}
