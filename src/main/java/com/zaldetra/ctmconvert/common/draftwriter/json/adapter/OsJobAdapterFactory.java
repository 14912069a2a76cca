package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class OsJobAdapterFactory {

  /**
   * By TASKTYPE: "Command" runs its CMDLINE, "Dummy" (a job kept as a dummy with its original
   * type in a variable) stays a dummy, and any other runs the script MEMNAME in MEMLIB.
   */
  public static SchedEntityAdapter<?> createOsJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    String taskType = String.valueOf(schedEntity.getAttr("TASKTYPE"));
    if (taskType.equals("Dummy")) {
      return new DummyJobAdapter(schedEntity, parent);
    }
    return taskType.equals("Command")
      ? new TypedJobAdapter(schedEntity, parent, "Job:Command", "CMDLINE", "Command")
      : new TypedJobAdapter(schedEntity, parent, "Job:Script", "MEMNAME", "FileName", "MEMLIB", "FilePath");
  }
}
