/*
 * Holds process-wide conversion settings behind one lazily created shared instance. Some values
 * live in its own fields, and others are read from or written to the current project or conversion
 * property sets of ConversionEntitiesService and the shared SettingsTable. Datacenter and GUI
 * version setters write both to the conversion properties (when a conversion is current) and to
 * the settings table. The matching getters prefer the conversion value, then the settings value,
 * then a default that the constructor derives from the host name. Output-file fields and the
 * cleanup list are plain state that callers set and read back.
 */
package com.zaldetra.ctmconvert.common;

import com.zaldetra.ctmconvert.common.log.ConversionLogger;
import com.zaldetra.ctmconvert.services.ConversionEntitiesService;
import com.zaldetra.ctmconvert.services.VendorDataManager;
import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys;
import com.zaldetra.ctmconvert.services.settings.SettingsStringKeys;
import com.zaldetra.ctmconvert.services.settings.SettingsTable;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Properties;

public class Params {
/**
 * Datacenter name that getDatacenterName returns in SaaS mode when no name is stored anywhere.
 */
public final static String HELIX_SERVER_NAME = "IN01";
private boolean duplicatedJobNames = false;
private boolean duplicatedResourceNames = false;
/**
 * Shared instance built on the first instance() call; setParams can replace it.
 */
private static Params m_params = null;
private String hostName;
private boolean isNewConversion;
private boolean isZos = false;
private String conversionDescription;
private String defaultDatacenterName;
private String firstDayOfTheWeek = "Monday";
/**
 * Stays null until the first addToCleanup call, so getToCleanup can return null.
 */
private ArrayList<File> toCleanup;
private String defaultMFDatacenterName;
private File jobTracOutputFile;
private String jobTracFileNameData;
private File zekeOutputFile;
private String zekeFileNameData;
private File mainFrameOutputFile;
private String mainFrameFileNameData;

    private Params() 
    {
	try
	{
	    // The host name is also the default distributed datacenter name, chosen at the end of the
	    // constructor.
	    hostName =  InetAddress.getLocalHost ().getHostName ();
	}
	catch ( UnknownHostException e )
	{
	    ExceptionHandler.writeToExceptionFile(e);
	    
	    // An empty host name makes the constructor pick "DATACENTER" instead.
	    hostName = "";
	}
	
	this.defaultMFDatacenterName = "MVS_DATACENTER";
	// For example, host "build01" gives the default datacenter "build01", while a failed lookup
	// gives "DATACENTER".
	if(hostName.isEmpty())
        {
            this.defaultDatacenterName = "DATACENTER";
        }
        else
        {
            this.defaultDatacenterName = hostName;
        }
    }    
    
    public static Params instance(  )
    {
	// Created once and returned on every later call, until setParams swaps in another instance.
	if ( m_params == null )
	{
	    m_params = new Params();         
	}    

	return m_params;
    }  
    
    public static String getWorkingDir(  )
    {
	return Globs.HOME_DIR;
    }  
        
    public Properties getProjectProperties() {
        return ConversionEntitiesService.getCurrentProjectDetails();
    }

    public void saveProjectProperties() {
        ConversionEntitiesService.saveCurrentProjectDetails();
    }
    
    public String getHostname()
    {
	return hostName;
    }
    
    public void enableDuplicatedJobNames(  )
    {
        this.duplicatedJobNames = true;
    }
    
    public void enableDuplicatedResourceNames(  )
    {
        this.duplicatedResourceNames = true;
    }
    
    public void disableDuplicatedJobNames(  )
    {
        this.duplicatedJobNames = false;
    }
    
    public void disableDuplicatedResourceNames(  )
    {
        this.duplicatedResourceNames = false;
    }
    
    public boolean isThereDuplicatedJobNames(  )
    {
        return this.duplicatedJobNames;
    }
    
    public boolean isThereDuplicatedResourceNames(  )
    {
        return this.duplicatedResourceNames;
    }
    
    public void setGUIVersion(String GUIVersion) {
        // A null version is ignored, so neither store changes.
        if (GUIVersion != null) {
            Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
            if (conversionProperties != null) {
                conversionProperties.setProperty("OUTPUT_VERSION", GUIVersion);
            }

            // The settings table is written even when no conversion is current, so the value
            // survives for later conversions.
            setPropertyInSettings(SettingsStringKeys.GUI_VERSION, GUIVersion);
        }
    }
    
    public String getGUIVersion() {
        Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
        String GUIVersion = null;

        if(conversionProperties != null) {
            GUIVersion = conversionProperties.getProperty("OUTPUT_VERSION");
        }
        // A missing or empty per-conversion value falls back to the settings table, which may
        // itself return null.
        if ((GUIVersion == null) || (GUIVersion.isEmpty())) {
            GUIVersion = SettingsTable.instance().getProperty(SettingsStringKeys.GUI_VERSION);
        }

        return GUIVersion;
    }
    
    public boolean isImportComplete() {
        // Expects current project details that carry an IMPORT_COMPLETE value; only "Y" counts as
        // complete.
        return ConversionEntitiesService.getCurrentProjectDetails().getProperty("IMPORT_COMPLETE").equals("Y");
    }

    public void setIsImportComplete(boolean isImportComplete) {
        ConversionEntitiesService.getCurrentProjectDetails().setProperty("IMPORT_COMPLETE", isImportComplete ? "Y" : "N");
    }

    public boolean isNewConversion(){
        return isNewConversion;
    }

    public void setIsNewConversion(boolean isNewConversion) {
        this.isNewConversion = isNewConversion;
    }

    public String getVendorName() {
        // Returns "unknownVendorName" when there are no project details or no VENDOR property.
        return Optional.ofNullable(ConversionEntitiesService.getCurrentProjectDetails()).map(projectDetails -> projectDetails.getProperty("VENDOR")).orElse("unknownVendorName");
    }
    
    public boolean isValidationProject() {
        // Looks up the vendor data by the project's vendor name and compares that entry's own
        // name, not the raw vendor string.
        return VendorDataManager.instance().getVendorData(getVendorName()).getName().equals("VALIDATION_PROJECT");
    }

    public boolean isZOS(  )
    {
	return isZos;
    }
    
    public void setIsZOS(boolean isZos)
    {
	this.isZos = isZos;
    }
    
    public String getDatasourceName(  )
    {
	return ConversionEntitiesService.getCurrentProjectName();
    }
    
  
    public String getDatasourcePath(  )
    {
	return ConversionEntitiesService.getCurrentProjectDataDirectory();
    }

    public void saveAssessmentReportFile(String assessmentReportContent)
    {
        // The file name is appended straight to the data directory string, with no separator added
        // here.
        Path assessmentReportFile =  Path.of(ConversionEntitiesService.getCurrentProjectDataDirectory()+ "assessmentReport.txt");

        // An existing report is never overwritten, and write failures are only logged, so callers
        // never see an exception.
        if(!assessmentReportFile.toFile().exists()) {
            try {
                Files.writeString(assessmentReportFile, assessmentReportContent);
            } catch (IOException e) {
                ConversionLogger.getLogger().severe(e.getMessage());
            }
        }
    }
        
    public String getConversionName(){
        return ConversionEntitiesService.getCurrentConversionName();
    }

    public void setConversionName(String conversionName) {
        ConversionEntitiesService.setCurrentConversionName(conversionName);
    }

    public String getConversionDescription(){
        return conversionDescription;
    }

    public void setConversionDescription(String conversionDescription) {
        this.conversionDescription = conversionDescription;
    }

    public void setDatacenterName(String datacenterName) {
        if (datacenterName != null) {
            Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
            if (conversionProperties != null) {
                conversionProperties.setProperty("DS_CONTROL_M", datacenterName);
            }

            setPropertyInSettings(SettingsStringKeys.DS_CONTROLM_SERVER_NAME, datacenterName);
        }
    }
        
    public String getDatacenterName() {
        Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
        String datacenterName = null;

        // Settings are consulted only when no conversion is current. A current conversion with an
        // empty DS_CONTROL_M skips them and goes straight to the default, unlike getGUIVersion.
        if(conversionProperties != null) {
            datacenterName = conversionProperties.getProperty("DS_CONTROL_M");
        } else {
            datacenterName = getPropertyFromSettings(SettingsStringKeys.DS_CONTROLM_SERVER_NAME);
        }

        if ((datacenterName != null) && (!datacenterName.isEmpty())) {
            return datacenterName;
        }

        // Example: with no stored name, SaaS mode gives "IN01" and otherwise the host-based
        // default such as "build01".
        return SettingsBooleanKeys.isSaas() ? Params.HELIX_SERVER_NAME : defaultDatacenterName;
    }

    public String getDataImportMethod() {
        String dataImportMethod = "";
        Properties projectProperties = ConversionEntitiesService.getCurrentProjectDetails();

        if (projectProperties != null) {
            dataImportMethod = projectProperties.getProperty("DATA_IMPORT_METHOD");
        }

        // Never returns null; a missing project or property gives "".
        return dataImportMethod != null ? dataImportMethod : "";
    }

    public void setDataImportMethod(String dataImportMethod) {
        Properties projectProperties = ConversionEntitiesService.getCurrentProjectDetails();

        // Without current project details the value is dropped silently.
        if (projectProperties != null) {
            projectProperties.setProperty("DATA_IMPORT_METHOD", dataImportMethod);
        }
    }

    public void setMFDatacenterName(String datacenterName) {
        if (datacenterName != null) {
            Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
            if (conversionProperties != null) {
                // Mainframe names are kept under ZOS_CONTROL_M, separate from the distributed
                // DS_CONTROL_M.
                conversionProperties.setProperty("ZOS_CONTROL_M", datacenterName);
            }

            setPropertyInSettings(SettingsStringKeys.ZOS_CONTROLM_SERVER_NAME, datacenterName);
        }
    }
        
    public String getMFDatacenterName() {
        Properties conversionProperties = ConversionEntitiesService.getCurrentConversionDetails();
        String datacenterName = null;

        if (conversionProperties != null) {
            datacenterName = conversionProperties.getProperty("ZOS_CONTROL_M");
        } else {
            // Same lookup order as getDatacenterName, except that the empty case has no SaaS
            // branch.
            datacenterName = getPropertyFromSettings(SettingsStringKeys.ZOS_CONTROLM_SERVER_NAME);
        }

        if ((datacenterName != null) && (!datacenterName.isEmpty())) {
            return datacenterName;
        }

        // Falls back to "MVS_DATACENTER", which the constructor sets regardless of the host name.
        return defaultMFDatacenterName;
    }
    
    public void setJobTracFileNameData( String jobTracFileNameData ){
        this.jobTracFileNameData = jobTracFileNameData;
    }
    
    public String getJobTracFileNameData( ){
        return jobTracFileNameData;
    }
    
    public void setJobTracOutputFile( File jobTracOutputFile ){
        this.jobTracOutputFile = jobTracOutputFile;
    }
    
    public File getJobTracOutputFile( ){
        return jobTracOutputFile;
    }
    
    public void setZekeFileNameData( String zekeFileNameData ){
        this.zekeFileNameData = zekeFileNameData;
    }
    
    public String getZekeFileNameData( ){
        return zekeFileNameData;
    }
    
    public void setZekeOutputFile( File zekeOutputFile ){
        this.zekeOutputFile = zekeOutputFile;
    }
    
    public File getZekeOutputFile( ){
        return zekeOutputFile;
    }
       
    public void setMainFrameFileNameData( String mainFrameFileNameData ){
        this.mainFrameFileNameData = mainFrameFileNameData;
    }
    
    public String getMainFrameFileNameData( ){
        return mainFrameFileNameData;
    }
    
    public void setMainFrameOutputFile( File mainFrameOutputFile ){
        this.mainFrameOutputFile = mainFrameOutputFile;
    }
    
    public File getMainFrameOutputFile( ){
        return mainFrameOutputFile;
    }

    public void setFirstDayOfTheWeek(String firstDayOfTheWeek) {
        this.firstDayOfTheWeek = firstDayOfTheWeek;
    }

    public String getFirstDayOfTheWeek() {
        return firstDayOfTheWeek;
    }

    public boolean isCaptureCleanupNeeded(){
        // True only after at least one addToCleanup call.
        if (toCleanup != null && toCleanup.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void addToCleanup(File file){
        // Created on the first add, so files accumulate for the life of this instance.
        if (toCleanup == null) {
            toCleanup = new ArrayList<>();
        }
        toCleanup.add(file);
    }

    public ArrayList<File> getToCleanup(){
        return toCleanup;
    }

    private String getPropertyFromSettings(SettingsStringKeys key) {
        return SettingsTable.instance().getProperty(key);
    }

    private void setPropertyInSettings(SettingsStringKeys key, String value) {
        SettingsTable.instance().setProperty(key, value);
    }

    /**
     * Later instance() calls return this object, and passing null makes the next instance() build
     * a fresh one.
     */
    public static void setParams(Params params) {
        m_params = params;
    }

    public void initFirstDayOfTheWeek()
    {
        // Restores the same "Monday" value that the field starts with.
        setFirstDayOfTheWeek("Monday");
    }
    
}
