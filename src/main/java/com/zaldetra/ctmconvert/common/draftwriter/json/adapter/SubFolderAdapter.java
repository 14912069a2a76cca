/*
 * Adapts a sub-folder entity through BaseFolderAdapter with the fixed type "SubFolder".
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;
import com.zaldetra.ctmconvert.generated.json.models.folder.SubFolder;

public class SubFolderAdapter extends BaseFolderAdapter<String> {

  public SubFolderAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  @Override
  public String getType() {
    return "SubFolder";
  }

  @Override
  protected BaseFolder buildBaseFolder() {
    // Building the model from getType() keeps the model's Type equal to the adapter's type.
    return new SubFolder().withType(getType());
  }
}
