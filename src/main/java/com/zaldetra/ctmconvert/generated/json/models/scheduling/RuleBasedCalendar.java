/*
 * A rule-based calendar model whose Type can only be its single enum value, written as that
 * value's string.
 */
package com.zaldetra.ctmconvert.generated.json.models.scheduling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

public class RuleBasedCalendar extends BaseJsonObject {
    public enum Type {
        CALENDAR_RULE_BASED_CALENDAR("Calendar:RuleBasedCalendar");

        @JsonValue
        private final String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * Stays null until it is set, and while null the Type key is left out.
     */
    @JsonProperty("Type")
    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public RuleBasedCalendar withType(Type type) {
        this.type = type;
        return this;
    }
}
