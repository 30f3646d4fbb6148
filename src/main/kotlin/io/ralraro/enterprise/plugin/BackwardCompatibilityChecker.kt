package io.ralraro.enterprise.plugin

import application.backwardCompatibility.BackwardCompatibilityCheckOptions
import io.ralraro.enterprise.runner.ExitCode

/**
 * Checks the specifications of one kind against their earlier version.
 */
interface BackwardCompatibilityChecker {
    fun name(): String

    /**
     * The exit code tells whether the specifications stay compatible.
     */
    fun check(options: BackwardCompatibilityCheckOptions): ExitCode
}
