package com.zaldetra.ctmconvert

/**
 * An operating system family that SaaS Agents run on, matched by name in the operating system text
 * that the Automation API reports for an agent (for example "Linux-x86_64" or "Windows 2019"), with
 * the releases SaaS Agents support (none listed: every release).
 */
data class OperatingSystem(val name: String, val supportedReleases: List<String> = emptyList()) {
    fun isSameOS(operatingSystem: String?): Boolean = operatingSystem?.contains(name, ignoreCase = true) == true
    fun isSupportedRelease(operatingSystem: String?): Boolean =
        supportedReleases.isEmpty() || supportedReleases.any { operatingSystem?.contains(it, ignoreCase = true) == true }
}

val linuxSupportedOses = listOf(OperatingSystem("Linux", listOf(
    "Red Hat Enterprise Linux 8", "Red Hat Enterprise Linux 9", "Oracle Linux 8", "Oracle Linux 9",
    "SUSE Linux Enterprise Server 15", "Rocky Linux 8", "Rocky Linux 9", "Ubuntu 20.04", "Ubuntu 22.04", "Ubuntu 24.04"
)))
val aixSupportedOses = listOf(OperatingSystem("AIX"))
val windowsSupportedOses = listOf(OperatingSystem("Windows", listOf("2016", "2019", "2022", "2025")))

/** The agent kinds SaaS offers; each needs a no-argument constructor (see getSupportedOsesOnHelix). */
sealed class SupportedAgents(val supportedOperatingSystems: List<OperatingSystem>) {
    class LinuxAgents : SupportedAgents(linuxSupportedOses)
    class AixAgents : SupportedAgents(aixSupportedOses)
    class WindowsAgents : SupportedAgents(windowsSupportedOses)
}
