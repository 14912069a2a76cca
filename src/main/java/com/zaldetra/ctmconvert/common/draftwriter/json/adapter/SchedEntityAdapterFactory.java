/*
 * Picks the adapter that turns a scheduling entity into its JSON model. Invalid entities get one
 * shared empty adapter that produces no JSON. Valid ones are dispatched on entity type to a folder
 * adapter or, for jobs, through an ordered chain of checks. When no check matches, the job becomes
 * a dummy job and a WRN0022 warning is recorded. The instance methods use a SaaS settings flag to
 * choose between the SaaS and standard variants of the job-properties and rule-based-calendar
 * adapters.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.Params;
import com.zaldetra.ctmconvert.common.Reporter;
import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.SchedEntityUtils;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.database.DatabaseJobAdapterFactory;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.database.OracleEBusinessSuiteJobAdapter;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling.RuleBasedCalendarsAdapter;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling.SaasRuleBasedCalendarsAdapter;
import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys;

import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

public class SchedEntityAdapterFactory {
  /**
   * Shared by every invalid entity; EmptyAdapter has no fields, so one instance serves all
   * callers.
   */
  public final static SchedEntityAdapter<String> emptyAdapter = EmptyAdapter.createEmptyAdapter();

  public static SchedEntityAdapter<?> createSchedEntityAdapter(SchedEntity schedEntity, SchedEntity parent) {
    if (schedEntity.isValid()) {
      return createAdapterFrom(schedEntity, parent);
    }
    return emptyAdapter;
  }

  private static SchedEntityAdapter<?> createAdapterFrom(SchedEntity schedEntity, SchedEntity parent) {
    // A switch expression over the enum with no default, so every TYPE constant must be listed for
    // this to compile.
    return switch (schedEntity.type()) {
      // Top-level folder adapters drop the parent; TABLE gets the simple variant instead of the
      // regular one.
      case SMART_FOLDER, SMART_TABLE -> new RegularFolderAdapter(schedEntity);
      case TABLE -> new SimpleFolderAdapter(schedEntity);
      case SUB_FOLDER, SUB_TABLE -> new SubFolderAdapter(schedEntity, parent);
      case JOB -> getJobAdapter(schedEntity, parent);
    };
  }

  public static SchedEntityAdapter<?> convertUnsupportedEntityToDummy(SchedEntity schedEntity, SchedEntity parent) {
    // The warning goes into the entity's own message list before the dummy adapter is built.
    addUnsupportedMessage(schedEntity);
    return new DummyJobAdapter(schedEntity, parent);
  }

  private static void addUnsupportedMessage(SchedEntity schedEntity) {
    Reporter.addMessage(
      schedEntity.getMessages(),
      "WRN0022",
      "General",
      Params.instance().getVendorName(),
      schedEntity.getJobName(),
      schedEntity.getAttr("APPL_TYPE"),
      schedEntity.getOriginalJobName());
  }

  private static SchedEntityAdapter<?> getJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    // The first matching test wins, so order matters. Mainframe jobs are routed before any
    // APPL_TYPE test. The dummy test comes next and only matches an empty APPL_TYPE, so it never
    // takes a typed job.
    if (schedEntity.isMFJob()) {
      return new ZosJobAdapterFactory().create(schedEntity, parent);
    }
    if (isDummyJob(schedEntity)) {
      return new DummyJobAdapter(schedEntity, parent);
    }
    if (DatabaseJobAdapterFactory.isDatabaseJob(schedEntity)) {
      return DatabaseJobAdapterFactory.createDatabaseJobAdapter(schedEntity, parent);
    }
    if (SchedEntityUtils.isOsJob(schedEntity)) {
      return OsJobAdapterFactory.createOsJobAdapter(schedEntity, parent);
    }
    if (isFileWatcher(schedEntity)) {
      return new FileWatcherAdapter(schedEntity, parent);
    }
    if (isFileTransfer(schedEntity)) {
      return new FileTransferAdapter(schedEntity, parent);
    }
    if (SapJobAdapterFactory.isSapJob(schedEntity)) {
      return SapJobAdapterFactory.createSapJobAdapter(schedEntity, parent);
    }
    if (HadoopJobAdapterFactory.isHadoopJob(schedEntity)) {
      return HadoopJobAdapterFactory.createHadoopJob(schedEntity, parent);
    }
    if (isInformaticaJob(schedEntity)) {
      return new InformaticaJobAdapter(schedEntity, parent);
    }
    if (AirFlowJobAdapter.isAirFlowJob(schedEntity)) {
      return new AirFlowJobAdapter(schedEntity, parent);
    }
    if (isIntegrationFactoryRestWebServicesJob(schedEntity)) {
      return new IntegrationFactoryRestWebServicesJobAdapter(schedEntity, parent);
    }
    // Each remaining branch tests a specific APPL_TYPE or form and returns the matching adapter.
    if (IntegrationFactoryMicroFocusJobAdapter.isIntegrationFactoryMicroFocusJob(schedEntity)) {
      return new IntegrationFactoryMicroFocusJobAdapter(schedEntity, parent);
    }
    if (OS400BaseJobAdapter.isOs400Job(schedEntity)) {
      return OS400BaseJobAdapter.createJobAdapter(schedEntity, parent);
    }
    if (OracleEBusinessSuiteJobAdapter.isOEBSJob(schedEntity)) {
      return new OracleEBusinessSuiteJobAdapter(schedEntity, parent);
    }
    if (IntegrationFactoryInformaticaCSJobAdapter.isInformaticaCSJob(schedEntity)) {
      return new IntegrationFactoryInformaticaCSJobAdapter(schedEntity, parent);
    }
    if (IBMCognosAdapter.isCognosJob(schedEntity)) {
      return new IBMCognosAdapter(schedEntity, parent);
    }
    if (ApplicationIntegratorJobAdapter.isApplicationIntegratorJob(schedEntity)) {
      return new ApplicationIntegratorJobAdapter(schedEntity, parent);
    }
    // Reached only when every test above fails; the result is a dummy job plus the
    // unsupported-entity warning.
    return convertUnsupportedEntityToDummy(schedEntity, parent);
  }

  private static boolean isIntegrationFactoryRestWebServicesJob(SchedEntity schedEntity) {
    // Both APPL_TYPE and APPL_FORM must equal the same code; a match on only one falls through to
    // the later checks.
    boolean isWebServicesApplication = "RST062023".equals(schedEntity.getAttr("APPL_TYPE"));
    boolean isWebServiceApplicationForm = "RST062023".equals(schedEntity.getAttr("APPL_FORM"));
    return isWebServicesApplication && isWebServiceApplicationForm;
  }

  private static boolean isInformaticaJob(SchedEntity schedEntity) {
    return "ETL_INFA".equals(schedEntity.getAttr("APPL_TYPE")) &&
      "Informatica".equals(schedEntity.getAttr("APPL_FORM"));
  }

  private static boolean isFileWatcher(SchedEntity schedEntity) {
    return "FileWatch".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  private static boolean isFileTransfer(SchedEntity schedEntity) {
    return "FILE_TRANS".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  private static boolean isDummyJob(SchedEntity schedEntity) {
    // A dummy needs a null or empty APPL_TYPE, no %%$BMCWAIORIGTYPE variable, and a TASKTYPE that
    // is "Dummy" or missing. For example, an empty type with TASKTYPE "Command" gives false. A
    // nonempty APPL_TYPE gives false whatever the TASKTYPE.
    boolean isCmJob = isCMJob(schedEntity);
    boolean isOsJob = hasDummyAutoEdit(schedEntity);
    boolean isDummy = !isCmJob &&  !isOsJob;

    return isDummy && Optional.ofNullable(schedEntity.getAttr("TASKTYPE"))
      .map(v -> "Dummy".equals(v)).orElse(true);

  }

  private static boolean hasDummyAutoEdit(SchedEntity schedEntity) {
    return getDummyAutoEdit(schedEntity).isPresent();
  }

  public static Optional<String> getDummyAutoEdit(SchedEntity schedEntity) {
    // Present only when getVariable returns a non-null value for this name.
    return Optional.ofNullable(schedEntity.getVariable("%%$BMCWAIORIGTYPE"));
  }

  private static boolean isCMJob(SchedEntity schedEntity) {
    // A null and an empty APPL_TYPE both count as untyped.
    return Optional.ofNullable(schedEntity.getAttr("APPL_TYPE"))
      .map(v -> !v.isEmpty())
      .orElse(false);
  }

  public JobPropertiesAdapter createJobPropertiesAdapter(VariablesAdapter variablesAdapter, SchedEntity schedEntity, SchedEntity parent, Supplier<Set<String>> getUsedVariablesFunc) {
    // Only the SaaS variant receives the supplier of used variables.
    if (SettingsBooleanKeys.isSaas()) {
      return new SaasJobPropertiesAdapter(schedEntity, parent, variablesAdapter, getUsedVariablesFunc);
    } else {
      return new JobPropertiesAdapter(schedEntity, parent, variablesAdapter);
    }
  }

  public RuleBasedCalendarsAdapter createRuleBasedCalendarsAdapter(List<Properties> calendars, SchedEntity.TYPE type, String rbcRelationship) {
    // Both variants take the same arguments; only the class differs.
    if (SettingsBooleanKeys.isSaas()) {
      return new SaasRuleBasedCalendarsAdapter(calendars, type, rbcRelationship);
    } else {
      return new RuleBasedCalendarsAdapter(calendars, type, rbcRelationship);
    }
  }

  /**
   * Stands in for invalid entities: type "empty", an empty name and no JSON. The private
   * constructor leaves createEmptyAdapter as the only way to build one.
   */
  static class EmptyAdapter implements SchedEntityAdapter<String> {
    private EmptyAdapter() {}

    public static EmptyAdapter createEmptyAdapter () {
      return new EmptyAdapter();
    }

    @Override
    public String getType() {
      return "empty";
    }

    @Override
    public Optional<Object> toJson() {
      return Optional.empty();
    }

    @Override
    public String getName() {
      return "";
    }
  }
}
