package com.zaldetra.ctmconvert.services;

public class VendorDataManager {

    public static VendorDataManager instance() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public VendorData getVendorData(String vendorName) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
