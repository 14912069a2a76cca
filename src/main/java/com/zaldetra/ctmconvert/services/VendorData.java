package com.zaldetra.ctmconvert.services;

/**
 * The data of one source vendor.
 */
public class VendorData {
    private final String name;

    public VendorData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
