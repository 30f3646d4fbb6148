// Stand-in for the maker's OpenAPI validator: parses each spec and its examples, and reports examples
// that do not parse, that name no operation of the spec, or that compete (one method and path).
package io.ralraro.openapi.integration.cli

import application.validate.ValidateCommandOptions
import io.ralraro.core.log.logger
import io.ralraro.engines.hasTopLevelKey
import io.ralraro.engines.isSpecFile
import io.ralraro.enterprise.api.Validator
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.enterprise.runner.ValidationMode
import io.ralraro.openapi.spec.Example
import io.ralraro.openapi.spec.OpenApiSpec
import java.io.File

class OpenApiValidator : Validator {
    override fun displayName() = "OpenAPI"

    override fun validate(options: ValidateCommandOptions, mode: ValidationMode): ExitCode {
        val files = options.specFiles.map(::File).filter { isSpecFile(it) && !hasTopLevelKey(it, "asyncapi") }
        if (files.isEmpty()) logger.log("No OpenAPI specification to validate")
        return files.fold(ExitCode.SUCCESS) { status, file -> status.combine(validate(file, mode)) }
    }

    private fun validate(file: File, mode: ValidationMode): ExitCode {
        val spec = try {
            OpenApiSpec(file)
        } catch (e: Exception) {
            logger.log("ERROR: ${file.path} is not a valid OpenAPI specification: ${e.message}")
            return ExitCode.FAILURE
        }
        val errors = mutableListOf<String>()
        val examples = spec.exampleFiles().mapNotNull { exampleFile ->
            runCatching { Example.read(exampleFile) }
                .onFailure { errors.add("${exampleFile.name} does not parse: ${it.message}") }
                .getOrNull()
                ?.takeIf { example ->
                    spec.operations.any { it.matches(example.request.method, example.request.path) }.also {
                        if (!it) errors.add("${example.file.name}: ${example.request.method} ${example.request.path} is no operation of the spec")
                    }
                }
        }
        val competing = examples.groupBy { "${it.request.method} ${it.request.path}" }.filterValues { it.size > 1 }
            .map { (operation, group) -> "competing examples for $operation: ${group.joinToString { it.file.name }}" }
        errors.forEach { logger.log("ERROR: ${file.path}: $it") }
        competing.forEach { logger.log("${mode.getSeverity()}: ${file.path}: $it") }
        val failed = errors.isNotEmpty() || (competing.isNotEmpty() && mode.isStrict())
        if (!failed) logger.log("${file.path}: ${spec.operations.size} operation(s), ${examples.size} example(s) valid")
        return if (failed) ExitCode.FAILURE else ExitCode.SUCCESS
    }
}
