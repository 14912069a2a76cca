package com.zaldetra.ctmconvert

/**
 * An operating system family that SaaS Agents run on, matched by name in the operating system text
 * that the Automation API reports for an agent (for example "Linux-x86_64" or "Windows 2019").
 */
data class OperatingSystem(val name: String) {
    fun isSameOS(operatingSystem: String?): Boolean = operatingSystem?.contains(name, ignoreCase = true) == true
}

val linuxSupportedOses = listOf(OperatingSystem("Linux"))
val aixSupportedOses = listOf(OperatingSystem("AIX"))
val windowsSupportedOses = listOf(OperatingSystem("Windows"))

/** The agent kinds SaaS offers; each needs a no-argument constructor (see getSupportedOsesOnHelix). */
sealed class SupportedAgents(val supportedOperatingSystems: List<OperatingSystem>) {
    class LinuxAgents : SupportedAgents(linuxSupportedOses)
    class AixAgents : SupportedAgents(aixSupportedOses)
    class WindowsAgents : SupportedAgents(windowsSupportedOses)
}
