// Stand-in for the maker's protocol engines that this build does not hold (AsyncAPI, GraphQL, gRPC, Redis).
// Each recognises its own files, so the program's selection runs; handed one, it says plainly that the
// engine is not in this build and fails. With nothing of its kind it succeeds.
package io.ralraro.engines

import application.backwardCompatibility.BackwardCompatibilityCheckOptions
import application.validate.ValidateCommandOptions
import io.ralraro.core.log.logger
import io.ralraro.core.pattern.ContractException
import io.ralraro.core.utilities.ContractPathData
import io.ralraro.enterprise.api.MockProvider
import io.ralraro.enterprise.api.Validator
import io.ralraro.enterprise.plugin.BackwardCompatibilityChecker
import io.ralraro.enterprise.runner.ContractRunner
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.enterprise.runner.ValidationMode
import io.ralraro.stub.RalraroMockRunner
import io.ralraro.test.RalraroContractTestRunner
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.DynamicTest
import picocli.CommandLine
import picocli.CommandLine.Command
import picocli.CommandLine.Model.CommandSpec
import java.io.File
import java.util.concurrent.Callable
import java.util.stream.Stream

fun isSpecFile(file: File) = file.extension.lowercase() in setOf("yaml", "yml", "json")

/** True for YAML or JSON text whose top level holds the key, such as "openapi" or "asyncapi". */
fun hasTopLevelKey(text: String, key: String): Boolean = Regex("""(?m)^\s*\{?\s*"?$key"?\s*:""").containsMatchIn(text)

fun hasTopLevelKey(file: File, key: String): Boolean = file.isFile && isSpecFile(file) && hasTopLevelKey(file.readText(), key)

abstract class AbsentEngine(private val engine: String, private val recognises: (File) -> Boolean) :
    ContractRunner, MockProvider, Validator, BackwardCompatibilityChecker {
    private val message = "The $engine engine is not in this build"

    private fun ownFiles(files: List<String>) = files.filter { !it.startsWith("-") && recognises(File(it)) }

    private fun refuse(files: List<String>): ExitCode {
        if (files.isEmpty()) return ExitCode.SUCCESS
        logger.log("$message: cannot handle ${files.joinToString(", ")}")
        return ExitCode.FAILURE
    }

    override fun canRun(contract: ContractPathData, isRuntimeContract: Boolean) = recognises(File(contract.path))
    override fun filterContracts(contracts: List<String>, idFilters: List<String>) = contracts
    override fun getCommandLine() = CommandLine(CommandSpec.create().also { it.usageMessage().description("$message.") })
    override fun getRunnerName() = engine
    override fun displayName() = engine
    override fun name() = engine

    override fun run(args: List<String>) = refuse(ownFiles(args).ifEmpty { listOf(engine) })
    override fun validate(options: ValidateCommandOptions, mode: ValidationMode) = refuse(ownFiles(options.specFiles))
    override fun check(options: BackwardCompatibilityCheckOptions) =
        refuse(ownFiles(runCatching { options.changedFiles() }.getOrDefault(emptyList())))

    override fun commandFor(args: List<String>) = Callable { refuse(ownFiles(args).ifEmpty { listOf(engine) }).code }

    override fun testRunner() = object : RalraroContractTestRunner {
        override fun testStream(): Stream<DynamicTest> = Stream.of(DynamicTest.dynamicTest(engine) { fail<Unit>(message) })
        override fun generateReports() = logger.log(message)
    }

    override fun mockRunner(): RalraroMockRunner = AbsentMockRunner(message)
}

@Command(name = "absent-mock")
class AbsentMockRunner(private val message: String) : RalraroMockRunner() {
    override fun call(): Int = 1.also { logger.log(message) }
    override suspend fun checkReadiness() = throw ContractException(message)
    override fun close() {}
}
