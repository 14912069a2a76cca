package com.zaldetra.ctmconvert.common;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A scheduling entity (folder, table, sub folder or job) read from the source scheduler.
 */
public class SchedEntity {

    public enum TYPE {
        SMART_FOLDER, SMART_TABLE, TABLE, SUB_FOLDER, SUB_TABLE, JOB
    }

    public TYPE type() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public boolean isValid() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public boolean isDSJob() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public boolean isMFJob() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public String getAttr(String name) {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public String getVariable(String name) {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public Map<String, String> getAutoedits() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public String getJobName() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public String getOriginalJobName() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public Optional<String> getFolderLibrary() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }

    public List<String> getMessages() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
