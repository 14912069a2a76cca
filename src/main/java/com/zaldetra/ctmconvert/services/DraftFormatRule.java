package com.zaldetra.ctmconvert.services;

/**
 * Format of the conversion drafts (the "Conversion draft format" rule).
 */
public enum DraftFormatRule {
    JSON, XML;

    public boolean isJson() {
        return this == JSON;
    }
}
