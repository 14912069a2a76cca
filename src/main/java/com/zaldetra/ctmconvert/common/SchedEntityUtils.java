package com.zaldetra.ctmconvert.common;

public class SchedEntityUtils {

    /** A job without an application type, or of the "OS" one, runs on the operating system. */
    public static boolean isOsJob(SchedEntity schedEntity) {
        String applType = schedEntity.getAttr("APPL_TYPE");
        return applType == null || applType.isEmpty() || "OS".equals(applType);
    }
}
