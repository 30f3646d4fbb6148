/*
 * Runs each built-in specification validator (OpenAPI, AsyncAPI, GraphQL, gRPC) in turn against
 * the same options and folds their exit codes into one. The validator list is built once per
 * process and shared across instances. run configures logging first, prints a banner around each
 * validator's name, and turns any exception from a validator into a failure without skipping the
 * remaining ones. The competing-example mode comes from a command-line option parsed
 * case-insensitively by the nested converter.
 */
package io.ralraro.enterprise.exec.commands

import application.validate.ValidateCommandOptions
import io.ralraro.async.integration.cli.AsyncApiValidator
import io.ralraro.core.log.logger
import io.ralraro.enterprise.api.Validator
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.enterprise.runner.ValidationMode
import io.ralraro.graphql.integration.cli.commands.GraphQLValidator
import io.ralraro.grpc.integration.cli.commands.GrpcValidator
import io.ralraro.openapi.integration.cli.OpenApiValidator
import picocli.CommandLine.Command
import picocli.CommandLine.ITypeConverter
import picocli.CommandLine.Mixin
import picocli.CommandLine.Option
import java.util.concurrent.Callable

@Command(
    name = "validate",
    mixinStandardHelpOptions = true,
    description = ["Validate specification and examples"]
)
class ValidateCommand : Callable<Int> {
    companion object {
        /**
         * Built only on first access, so the validators are constructed when validation actually
         * runs rather than when the class loads.
         */
        private val validators: Lazy<List<Validator>> = lazy {
            buildList<Validator> {
                add(OpenApiValidator())
                add(AsyncApiValidator())
                add(GraphQLValidator())
                add(GrpcValidator())
            }
        }

        private fun loadValidators(): List<Validator> = validators.value
    }

    @Mixin
    var options = ValidateCommandOptions()

    @Option(
        names = ["--competing-example-detection"],
        description = [
            "Whether to exit with error or show warning on detecting competing examples. Options: STRICT, LENIENT (OpenAPI Only)"
        ],
        defaultValue = "STRICT",
        converter = [ValidationModeConverter::class]
    )
    val competingDetection = ValidationMode.STRICT

    class ValidationModeConverter : ITypeConverter<ValidationMode> {
        /**
         * Matches by enum name ignoring case, so "lenient" gives LENIENT; any unmatched text
         * throws with a message listing every entry.
         */
        override fun convert(value: String): ValidationMode = ValidationMode.entries.firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: throw IllegalArgumentException("Invalid value: $value. Expected one of: ${ValidationMode.entries.joinToString(", ")}")
    }

    fun run(): Int {
        RalraroCommand.configureLogging(options.debug)
        var result: ExitCode = ExitCode.SUCCESS
        for (validator in ValidateCommand.loadValidators()) {
            println("\n\n${"-".repeat(100)}")
            println("Running ${validator.displayName()} validations")
            println("-".repeat(100))
            // Normally the running result is combined with each validator's code, but a thrown
            // error replaces the running result with FAILURE, and the loop still continues with
            // the next validator.
            result = try {
                result.combine(validator.validate(options, competingDetection))
            } catch (e: Throwable) {
                logger.log(e, "Unexpected error while running ${validator.displayName()} validation")
                ExitCode.FAILURE
            }
        }
        return result.code
    }

    override fun call(): Int = run()
}
