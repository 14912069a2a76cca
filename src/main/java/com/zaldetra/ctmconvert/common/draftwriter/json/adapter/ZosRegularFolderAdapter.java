package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

import java.util.Collection;

/**
 * The z/OS counterpart of a regular folder.
 */
public class ZosRegularFolderAdapter extends RegularFolderAdapter {

  public ZosRegularFolderAdapter(SchedEntity schedEntity) {
    super(schedEntity);
  }

  @Override
  public Collection<SchedEntity> getChildren() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
