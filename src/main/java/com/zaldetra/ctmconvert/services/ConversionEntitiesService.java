package com.zaldetra.ctmconvert.services;

import com.zaldetra.ctmconvert.common.Globs;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The current project and conversion, with their stored details. A project keeps its details in
 * {@code projects/<name>/project.properties} under the home folder and its data in the
 * {@code data} folder beside that file; conversion details are kept in memory by conversion name.
 */
public class ConversionEntitiesService {
    private static final Path PROJECTS_DIR = Path.of(Globs.HOME_DIR, "projects");
    private static final Map<String, Properties> conversions = new HashMap<>();
    private static String currentProjectName;
    private static Properties currentProjectDetails;
    private static String currentConversionName;

    /** Makes the named project current, with its saved details if any; null leaves none. */
    public static void setCurrentProject(String projectName) {
        currentProjectName = projectName;
        currentProjectDetails = projectName == null ? null : new Properties();
        Path file = projectFile();
        if (file != null && Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                currentProjectDetails.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The details of the current project, null when there is none. */
    public static Properties getCurrentProjectDetails() {
        return currentProjectDetails;
    }

    /** Writes the current project's details to its file; nothing when there is no project. */
    public static void saveCurrentProjectDetails() {
        Path file = projectFile();
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                currentProjectDetails.store(writer, currentProjectName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The details of the current conversion, null when there is none. */
    public static Properties getCurrentConversionDetails() {
        return currentConversionName == null ? null : conversions.computeIfAbsent(currentConversionName, name -> new Properties());
    }

    public static String getCurrentProjectName() {
        return currentProjectName;
    }

    /** The current project's data folder, created when missing and ending with a separator. */
    public static String getCurrentProjectDataDirectory() {
        Path file = projectFile();
        if (file == null) {
            return null;
        }
        Path dataDir = file.resolveSibling("data");
        try {
            Files.createDirectories(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dataDir + java.io.File.separator;
    }

    public static String getCurrentConversionName() {
        return currentConversionName;
    }

    /** Makes the named conversion current (its details kept from earlier use); null leaves none. */
    public static void setCurrentConversionName(String conversionName) {
        currentConversionName = conversionName;
    }

    private static Path projectFile() {
        return currentProjectName == null ? null : PROJECTS_DIR.resolve(currentProjectName).resolve("project.properties");
    }
}
