package com.zaldetra.ctmconvert.common.draftwriter.json

import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.RegularFolderAdapter
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapter
import com.zaldetra.ctmconvert.generated.json.models.Workspace
import com.zaldetra.ctmconvert.generated.json.models.folder.RegularFolder
import com.zaldetra.ctmconvert.generated.json.models.folder.SimpleFolder

/**
 * Extension functions dispatch on the static type, so the smart cast in this branch is what
 * selects the RegularFolderAdapter overload; without it the z/OS counterpart is never added.
 */
fun SchedEntityAdapter<*>.addToWorkspace(workspace: Workspace) {
    when (this) {
        is RegularFolderAdapter -> this.visit(workspace)
        else -> this.visit(workspace)
    }
}

private fun SchedEntityAdapter<*>.visit(workspace: Workspace) {
    workspace.addToWorkspace(this)
}

// A regular folder also contributes the json of its z/OS counterpart
private fun RegularFolderAdapter.visit(workspace: Workspace) {
    workspace.addToWorkspace(this)
    // Added after the regular folder, so the regular folder always comes first in the folders
    // list.
    workspace.addToWorkspace(zosAdapter)
}

private fun Workspace.addToWorkspace(schedEntityAdapter: SchedEntityAdapter<*>) {
    // An empty result adds nothing; the adapter's name overwrites any name already in the json.
    schedEntityAdapter.toJson().ifPresent { folderJson ->
        setFolderName(folderJson, schedEntityAdapter.name)
        addFolderToWorkspace(this, folderJson)
    }
}

/**
 * Set name of entity from the adapter to json
 * both regular folder and simple folder json representations have name field
 */
private fun setFolderName(folderJson: Any, name: String) {
    when (folderJson) {
        is RegularFolder -> folderJson.name = name
        is SimpleFolder -> folderJson.name = name
    }
}

private fun addFolderToWorkspace(workspace: Workspace, folderJson: Any) {
    // The folders list is created on the first add.
    val folders = workspace.folders ?: ArrayList<Any>().also { workspace.folders = it }
    folders.add(folderJson)
}
