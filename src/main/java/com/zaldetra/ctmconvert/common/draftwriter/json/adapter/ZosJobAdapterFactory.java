/*
 * Creates adapters for mainframe jobs. Each ZosJobAdapter types its job from TASKTYPE and builds a
 * ZosJob model that carries that type. MEMNAME and MEMLIB are copied as MemberName and
 * MemberLibrary, but only when the entity has them.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;
import com.zaldetra.ctmconvert.generated.json.models.job_types.zos.ZosJob;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class ZosJobAdapterFactory {

  public SchedEntityAdapter<?> create(SchedEntity schedEntity, SchedEntity parent) {
    return new ZosJobAdapter(schedEntity, parent);
  }

  /** A mainframe job: "Job:zOS:" and its TASKTYPE ("Member" when none), with its member and library. */
  private static class ZosJobAdapter extends BaseSchedEntityAdapter<String> {
    ZosJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
      super(schedEntity, parent);
    }

    @Override
    public String getType() {
      // Only an absent TASKTYPE falls back. For example, "Job" gives "Job:zOS:Job", while no
      // TASKTYPE gives "Job:zOS:Member".
      return "Job:zOS:" + Optional.ofNullable(schedEntity.getAttr("TASKTYPE")).orElse("Member");
    }

    @Override
    protected BaseJsonObject buildJobProperties() {
      return JobPropertiesAdapter.copyAttributes(schedEntity, new ZosJob().withType(getType()), "MEMNAME", "MemberName", "MEMLIB", "MemberLibrary");
    }

    @Override
    public Set<String> getAllUsedVariablesInEntityProperties() {
      // Returns a new empty set on each call, so this adapter reports no variables used by its
      // properties.
      return new HashSet<>();
    }
  }
}
