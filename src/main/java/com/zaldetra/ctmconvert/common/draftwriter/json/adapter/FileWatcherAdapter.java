/*
 * Adapts a file watcher job whose type is "Job:FileWatcher:" plus APPL_FORM without blanks. For
 * example, "Create" gives "Job:FileWatcher:Create".
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class FileWatcherAdapter extends TypedJobAdapter {

  public FileWatcherAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:FileWatcher:" + form(schedEntity));
  }
}
