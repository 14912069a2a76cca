/*
 * Holds the folders of a workspace draft under "Folders", as a list of objects of any kind.
 */
package com.zaldetra.ctmconvert.generated.json.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON workspace draft.
 */
public class Workspace extends BaseJsonObject {
    /**
     * Starts as an empty list, so a new workspace writes "Folders": [] rather than leaving the key
     * out.
     */
    @JsonProperty("Folders")
    private List<Object> folders = new ArrayList<>();

    public List<Object> getFolders() {
        return folders;
    }

    public void setFolders(List<Object> folders) {
        this.folders = folders;
    }

    public Workspace withFolders(List<Object> folders) {
        this.folders = folders;
        return this;
    }
}
