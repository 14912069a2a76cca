package com.zaldetra.ctmconvert.qualifyUtils

import org.apache.maven.artifact.versioning.DefaultArtifactVersion

/**
 * A dotted version such as "9.0.21.200", compared part by part.
 */
data class Version(val value: String) : Comparable<Version> {
    override fun compareTo(other: Version): Int = DefaultArtifactVersion(value).compareTo(DefaultArtifactVersion(other.value))

    override fun toString() = value
}
