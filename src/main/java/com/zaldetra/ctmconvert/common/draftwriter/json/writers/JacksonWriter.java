package com.zaldetra.ctmconvert.common.draftwriter.json.writers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON model objects as indented JSON text. The writer is flushed, and left open.
 */
public class JacksonWriter {
  private static final ObjectWriter WRITER = new ObjectMapper().writerWithDefaultPrettyPrinter().without(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

  public void toJson(Object value, Writer writer) throws IOException {
    WRITER.writeValue(writer, value);
  }
}
