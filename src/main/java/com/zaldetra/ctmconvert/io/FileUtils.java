package com.zaldetra.ctmconvert.io;

import java.nio.charset.Charset;

public class FileUtils {

    /** The charset the drafts are written in. */
    public static Charset getDraftCharset() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
