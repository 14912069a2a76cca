/*
 * Recognises Hadoop jobs and builds a TypedJobAdapter for them. Its type is "Job:Hadoop:" plus
 * APPL_FORM with every blank removed, so "Map Reduce" gives "Job:Hadoop:MapReduce".
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

/** Hadoop jobs; APPL_FORM names the sub-type. */
public class HadoopJobAdapterFactory {
  public static boolean isHadoopJob(SchedEntity schedEntity) {
    // The match is exact and case-sensitive, and an absent APPL_TYPE gives false.
    return "HADOOP".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  public static SchedEntityAdapter<?> createHadoopJob(SchedEntity schedEntity, SchedEntity parent) {
    return new TypedJobAdapter(schedEntity, parent, "Job:Hadoop:" + TypedJobAdapter.form(schedEntity));
  }
}
