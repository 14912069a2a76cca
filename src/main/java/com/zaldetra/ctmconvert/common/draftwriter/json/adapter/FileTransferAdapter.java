/*
 * Adapts a file transfer job as a TypedJobAdapter of type "Job:FileTransfer" that copies no entity
 * attributes.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class FileTransferAdapter extends TypedJobAdapter {

  public FileTransferAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:FileTransfer");
  }
}
