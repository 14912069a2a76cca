/*
 * A regular folder model with its Type, Name, OrderMethod, ControlmServer and FolderLibrary, each
 * with a getter, a setter and a with method that returns this for chaining; other properties ride
 * along as additional properties.
 */
package com.zaldetra.ctmconvert.generated.json.models.folder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;

public class RegularFolder extends BaseFolder {
    /**
     * Has one constant, so a regular folder's Type can only be written as "Folder".
     */
    public enum Type {
        FOLDER("Folder");

        /**
         * Jackson writes the enum as this string instead of the constant name, so FOLDER becomes
         * "Folder".
         */
        @JsonValue
        private final String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * Not preset, unlike the calendars' Type: a folder built without withType is written with no
     * Type key.
     */
    @JsonProperty("Type")
    private Type type;
    @JsonProperty("Name")
    private String name;
    /**
     * Held as a plain string, so any order method text is written unchanged.
     */
    @JsonProperty("OrderMethod")
    private String orderMethod;
    /**
     * Names the server the folder runs on, written under the key "ControlmServer".
     */
    @JsonProperty("ControlmServer")
    private String controlmServer;
    @JsonProperty("FolderLibrary")
    private String folderLibrary;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public RegularFolder withType(Type type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RegularFolder withName(String name) {
        this.name = name;
        return this;
    }

    public String getOrderMethod() {
        return orderMethod;
    }

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public RegularFolder withOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
        return this;
    }

    public String getControlmServer() {
        return controlmServer;
    }

    public void setControlmServer(String controlmServer) {
        this.controlmServer = controlmServer;
    }

    public RegularFolder withControlmServer(String controlmServer) {
        this.controlmServer = controlmServer;
        return this;
    }

    public String getFolderLibrary() {
        return folderLibrary;
    }

    public void setFolderLibrary(String folderLibrary) {
        this.folderLibrary = folderLibrary;
    }

    public RegularFolder withFolderLibrary(String folderLibrary) {
        this.folderLibrary = folderLibrary;
        return this;
    }
}
