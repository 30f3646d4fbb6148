package io.ralraro.enterprise.api

import application.validate.ValidateCommandOptions
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.enterprise.runner.ValidationMode

/**
 * Validates the specifications and examples of one kind named in the options.
 */
interface Validator {
    /**
     * Used in the section heading and in the error logged when validate throws.
     */
    fun displayName(): String

    fun validate(options: ValidateCommandOptions, mode: ValidationMode): ExitCode
}
