/*
 * A subfolder model with only a free-text Type; its other properties are kept and written as
 * additional properties.
 */
package com.zaldetra.ctmconvert.generated.json.models.folder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;

public class SubFolder extends BaseFolder {
    @JsonProperty("Type")
    private String type;

    public SubFolder withType(String type) {
        this.type = type;
        return this;
    }
}
