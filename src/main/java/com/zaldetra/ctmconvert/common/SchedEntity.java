package com.zaldetra.ctmconvert.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A scheduling entity (folder, table, sub folder or job) read from the source scheduler: its
 * attributes, its variables (auto-edits, by their source names such as "%%PARM"), its children
 * and the report messages raised while converting it.
 */
public class SchedEntity {

    public enum TYPE {
        SMART_FOLDER, SMART_TABLE, TABLE, SUB_FOLDER, SUB_TABLE, JOB
    }

    private final TYPE type;
    private final String jobName;
    private final String originalJobName;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, String> autoedits = new LinkedHashMap<>();
    private final List<SchedEntity> children = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private boolean mainframe;

    /** The converted name of the entity and its name in the source scheduler. */
    public SchedEntity(TYPE type, String jobName, String originalJobName) {
        this.type = type;
        this.jobName = jobName;
        this.originalJobName = originalJobName;
    }

    public SchedEntity setAttr(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public SchedEntity setVariable(String name, String value) {
        autoedits.put(name, value);
        return this;
    }

    public SchedEntity addChild(SchedEntity child) {
        children.add(child);
        return this;
    }

    /** Marks the entity as one of the mainframe (z/OS) scheduler rather than a distributed one. */
    public SchedEntity setMainframe(boolean mainframe) {
        this.mainframe = mainframe;
        return this;
    }

    public TYPE type() {
        return type;
    }

    /** An entity without a type or a name cannot be converted. */
    public boolean isValid() {
        return type != null && jobName != null && !jobName.isBlank();
    }

    public boolean isDSJob() {
        return !mainframe;
    }

    public boolean isMFJob() {
        return mainframe;
    }

    public String getAttr(String name) {
        return attributes.get(name);
    }

    public String getVariable(String name) {
        return autoedits.get(name);
    }

    public Map<String, String> getAutoedits() {
        return autoedits;
    }

    public String getJobName() {
        return jobName;
    }

    public String getOriginalJobName() {
        return originalJobName;
    }

    public Optional<String> getFolderLibrary() {
        return Optional.ofNullable(getAttr("FOLDER_LIBRARY"));
    }

    public List<SchedEntity> getChildren() {
        return children;
    }

    public List<String> getMessages() {
        return messages;
    }
}
