package com.zaldetra.ctmconvert.common.draftwriter.json.writers;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON model objects as JSON text.
 */
public class JacksonWriter {

  public void toJson(Object value, Writer writer) throws IOException {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
