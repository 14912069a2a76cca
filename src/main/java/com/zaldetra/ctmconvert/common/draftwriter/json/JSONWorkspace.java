/*
 * Holds one generated Workspace model and fills it one entity at a time. Each entity gets its
 * adapter from SchedEntityAdapterFactory, with no parent. A Kotlin helper then adds that adapter's
 * output to the workspace, and getData returns the accumulated instance.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapter;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapterFactory;
import com.zaldetra.ctmconvert.generated.json.models.Workspace;

public class JSONWorkspace {
  private final Workspace workspace;

  public JSONWorkspace() {
    this.workspace = new Workspace();
    // Folders start as null rather than as an empty collection.
    workspace.setFolders(null);
  }

  public Workspace getData() {
    return workspace;
  }

  public void addEntity(SchedEntity entity) {
    // A null parent marks the entity as top level; an invalid entity yields the factory's shared
    // empty adapter.
    this.addEntity(SchedEntityAdapterFactory.createSchedEntityAdapter(entity, null));
  }

  private void addEntity(SchedEntityAdapter<?> adapter) {
    AddEntityToWorkspaceVisitorKt.addToWorkspace(adapter, workspace);
  }
}
