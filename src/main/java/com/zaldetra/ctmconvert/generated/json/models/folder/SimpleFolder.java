/*
 * A simple folder model that, unlike the regular folder, holds its own Jobs and SubFolders lists.
 * Each field has a getter, a setter and a chainable with method, and properties without a field
 * pass through as additional properties.
 */
package com.zaldetra.ctmconvert.generated.json.models.folder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;

import java.util.List;

public class SimpleFolder extends BaseFolder {
    public enum Type {
        SIMPLE_FOLDER("SimpleFolder");

        @JsonValue
        private final String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * Has no default, so withType or setType must be called for the Type key to appear.
     */
    @JsonProperty("Type")
    private Type type;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("OrderMethod")
    private String orderMethod;
    @JsonProperty("ControlmServer")
    private String controlmServer;
    /**
     * Holds objects of any kind, so any job model or map can go here; while null, no "Jobs" key is
     * written.
     */
    @JsonProperty("Jobs")
    private List<Object> jobs;
    /**
     * Follows the same rule as Jobs: the list is kept by reference and dropped from the JSON while
     * null.
     */
    @JsonProperty("SubFolders")
    private List<Object> subFolders;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public SimpleFolder withType(Type type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimpleFolder withName(String name) {
        this.name = name;
        return this;
    }

    public String getOrderMethod() {
        return orderMethod;
    }

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public SimpleFolder withOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
        return this;
    }

    public String getControlmServer() {
        return controlmServer;
    }

    public void setControlmServer(String controlmServer) {
        this.controlmServer = controlmServer;
    }

    public SimpleFolder withControlmServer(String controlmServer) {
        this.controlmServer = controlmServer;
        return this;
    }

    public List<Object> getJobs() {
        return jobs;
    }

    public void setJobs(List<Object> jobs) {
        this.jobs = jobs;
    }

    /**
     * Replaces the whole list; to add one job to an existing list, call getJobs and add to it when
     * it is not null.
     */
    public SimpleFolder withJobs(List<Object> jobs) {
        this.jobs = jobs;
        return this;
    }

    public List<Object> getSubFolders() {
        return subFolders;
    }

    public void setSubFolders(List<Object> subFolders) {
        this.subFolders = subFolders;
    }

    public SimpleFolder withSubFolders(List<Object> subFolders) {
        this.subFolders = subFolders;
        return this;
    }
}
