package com.zaldetra.ctmconvert.common;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

/**
 * Adds conversion report messages, by message code, to an entity's messages.
 */
public class Reporter {
    /** Message texts by code; {0}, {1}... are the arguments. */
    private static final Map<String, String> TEXTS = Map.of(
        "WRN0022", "{0} job {3} (converted as {1}) has the application type {2}, which has no conversion; it is converted to a dummy job.");

    public static void addMessage(List<String> messages, String code, String category, String... arguments) {
        String text = TEXTS.containsKey(code) ? MessageFormat.format(TEXTS.get(code), (Object[]) arguments) : String.join(", ", arguments);
        messages.add(code + " [" + category + "] " + text);
    }
}
