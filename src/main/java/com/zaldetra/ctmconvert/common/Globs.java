package com.zaldetra.ctmconvert.common;

public class Globs {

    /** The folder the tool runs from. */
    public static final String HOME_DIR = System.getProperty("user.dir");
}
