package com.zaldetra.ctmconvert.qualifyUtils

/**
 * SaaS releases a migration can target, oldest first.
 */
enum class TargetHelixVersion {
    APRIL_2026,
    JULY_2026
}
