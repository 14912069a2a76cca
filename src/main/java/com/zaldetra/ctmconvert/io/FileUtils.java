package com.zaldetra.ctmconvert.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** The charset the drafts are written in. */
    public static Charset getDraftCharset() {
        return StandardCharsets.UTF_8;
    }
}
