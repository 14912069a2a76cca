package com.zaldetra.ctmconvert.services;

import java.util.Map;
import java.util.HashMap;

/**
 * The data of the source vendors, by vendor name.
 */
public class VendorDataManager {
    private static final VendorDataManager INSTANCE = new VendorDataManager();
    private final Map<String, VendorData> vendors = new HashMap<>();

    public static VendorDataManager instance() {
        return INSTANCE;
    }

    /** The vendor's data, created on first request. */
    public VendorData getVendorData(String vendorName) {
        return vendors.computeIfAbsent(vendorName, VendorData::new);
    }
}
