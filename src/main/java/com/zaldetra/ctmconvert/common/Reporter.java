package com.zaldetra.ctmconvert.common;

import java.util.List;

/**
 * Adds conversion report messages, by message code, to an entity's messages.
 */
public class Reporter {

    public static void addMessage(List<String> messages, String code, String category, String... arguments) {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
