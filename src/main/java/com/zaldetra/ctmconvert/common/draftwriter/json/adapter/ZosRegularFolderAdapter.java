package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.Params;
import com.zaldetra.ctmconvert.common.SchedEntity;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The z/OS counterpart of a regular folder: its mainframe children, on the mainframe datacenter
 * and with the folder library; nothing when the folder has no mainframe child.
 */
public class ZosRegularFolderAdapter extends RegularFolderAdapter {

  public ZosRegularFolderAdapter(SchedEntity schedEntity) {
    super(schedEntity);
  }

  @Override
  public Optional<Object> toJson() {
    return getChildren().isEmpty() ? Optional.empty() : super.toJson();
  }

  @Override
  protected String getDataCenterName() {
    return Params.instance().getMFDatacenterName();
  }

  @Override
  protected Optional<String> getFolderLibrary() {
    return schedEntity.getFolderLibrary();
  }

  @Override
  public Collection<SchedEntity> getChildren() {
    return getAllChildren().stream().filter(SchedEntity::isMFJob).collect(Collectors.toList());
  }
}
