/*
 * Maps smart folders and smart tables to a RegularFolder model of type FOLDER, with name, order
 * method, server and an optional folder library. The server comes from the entity's DATACENTER
 * attribute, or else from the datacenter name in Params. getChildren exposes only the children
 * that are DS jobs, while the protected getAllChildren still reaches the base class's unfiltered
 * list. The folder itself reports no used variables.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.Params;
import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;
import com.zaldetra.ctmconvert.generated.json.models.folder.RegularFolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class RegularFolderAdapter extends BaseFolderAdapter<RegularFolder.Type> {
  public static final String AUTOMATIC_ORDER_METHOD_JSON = "Automatic";
  public static final String MANUAL_ORDER_METHOD_JSON = "Manual";

  public RegularFolderAdapter(SchedEntity schedEntity) {
    super(schedEntity, null);
  }

  @Override
  public RegularFolder.Type getType() {
    return RegularFolder.Type.FOLDER;
  }

  @Override
  protected BaseFolder buildBaseFolder() {
    RegularFolder regularFolder = new RegularFolder().
      withType(getType()).
      withName(getName()).
      withOrderMethod(getOrderMethod().orElse(null)).
      withControlmServer(getDataCenterName());

    // set the folder library if one is defined
    getFolderLibrary().ifPresent(regularFolder::withFolderLibrary);

    return regularFolder;
  }

  protected String getDataCenterName() {
    // Only a null attribute falls back to Params; an empty DATACENTER value is kept as is.
    return schedEntity.getAttr("DATACENTER") != null ?
      schedEntity.getAttr("DATACENTER") : Params.instance().getDatacenterName();
  }

  @NotNull
  protected Optional<String> getFolderLibrary() {
    return Optional.empty();
  }

  @Override
  public Set<String> getAllUsedVariablesInEntityProperties() {
    return new HashSet<>();
  }

  @Override
  public Collection<SchedEntity> getChildren() {
    return getAllChildren().stream()
      .filter(SchedEntity::isDSJob)
      .collect(Collectors.toList());
  }

  protected Collection<SchedEntity> getAllChildren() {
    return super.getChildren();
  }

  /**
   * Each call builds a new ZosRegularFolderAdapter around the same entity.
   */
  public ZosRegularFolderAdapter getZosAdapter() {
    return new ZosRegularFolderAdapter(schedEntity);
  }
}
