package com.zaldetra.ctmconvert.common;

public class SchedEntityUtils {

    public static boolean isOsJob(SchedEntity schedEntity) {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
