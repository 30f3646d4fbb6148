// Stand-in for the maker's OpenAPI contract test runner: sends each example's request to the service,
// runs its before and after fixtures, and checks the status and body, the body through the handed-on
// MatcherEngine (literally where the expected body holds no matcher token).
package io.ralraro.openapi.enterprise.runner

import io.ralraro.core.HttpResponse
import io.ralraro.core.Result
import io.ralraro.core.log.logger
import io.ralraro.core.matchers.MatcherEngine
import io.ralraro.core.utilities.ContractPathData
import io.ralraro.core.value.StringValue
import io.ralraro.enterprise.fixture.FixtureExecutionRecord
import io.ralraro.enterprise.fixture.FixtureExecutor
import io.ralraro.enterprise.fixture.FixtureListener
import io.ralraro.enterprise.fixture.FixtureListenerRegistry
import io.ralraro.enterprise.fixture.FixturePhase
import io.ralraro.enterprise.fixture.FixtureStack
import io.ralraro.enterprise.matcher.ResponseMatcher
import io.ralraro.enterprise.runner.ContractRunner
import io.ralraro.enterprise.runner.ExitCode
import io.ralraro.openapi.spec.Example
import io.ralraro.openapi.spec.OpenApiSpec
import io.ralraro.openapi.spec.isOpenApi
import io.ralraro.openapi.spec.specFilesFrom
import io.ralraro.test.HttpClient
import io.ralraro.test.RalraroContractTestRunner
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.DynamicTest
import picocli.CommandLine
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import picocli.CommandLine.Parameters
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@Command(name = "openapi-test", description = ["Runs the examples of OpenAPI specifications as contract tests"])
class OpenApiTestOptions {
    @Option(names = ["--testBaseURL"], description = ["Base URL of the service under test (default: \${DEFAULT-VALUE})"],
        defaultValue = "\${sys:testBaseURL:-http://localhost:9000}")
    var testBaseURL: String = "http://localhost:9000"

    @Parameters(paramLabel = "specFile", description = ["OpenAPI specifications; the config's test contracts when none"], arity = "0..*")
    var specFiles: List<String> = emptyList()
}

private class ExampleTest(val spec: OpenApiSpec, val example: Example, val baseURL: String) {
    val name = "${example.request.method} ${example.request.path} (${spec.file.name}: ${example.name})"
    val records = CopyOnWriteArrayList<FixtureExecutionRecord>()

    private fun fixtures(list: List<FixtureExecutor>, phase: FixturePhase): Result = Result.fromResults(
        list.mapIndexed { index, fixture ->
            fixture.execute(false, example.name, phase, index + 1).result.let {
                if (it is Result.Failure) Result.Failure("$phase fixture ${index + 1} failed: ${it.reportString()}") else it
            }
        }
    )

    fun run(): Result {
        val registry = FixtureListenerRegistry()
        registry.addListener(object : FixtureListener {
            override fun onFixtureExecuted(record: FixtureExecutionRecord) { records.add(record) }
        })
        FixtureStack.push(registry)
        try {
            val before = fixtures(example.beforeFixtures, FixturePhase.BEFORE)
            if (before is Result.Failure) return before
            val result = try {
                check(HttpClient(baseURL).use { it.execute(example.request) })
            } catch (e: Exception) {
                Result.Failure("Request to $baseURL failed: ${e.message ?: e.javaClass.simpleName}")
            }
            return Result.fromResults(listOf(result, fixtures(example.afterFixtures, FixturePhase.AFTER)))
        } finally {
            FixtureStack.pop()
        }
    }

    private fun check(actual: HttpResponse): Result {
        val expected = example.response
        if (actual.status != expected.status) return Result.Failure("Expected status ${expected.status}, actual ${actual.status}")
        if (expected.body == StringValue("")) return Result.Success()
        val matched = MatcherEngine.engine?.matchResponseValue(expected.body, actual.body, spec.resolver)
        if (matched != null && !ResponseMatcher.isNoMatchersPresent(matched)) return matched
        return if (expected.body == actual.body) Result.Success()
        else Result.Failure("Expected body ${expected.body.displayableValue()}, actual ${actual.body.displayableValue()}")
    }
}

class OpenApiContractRunner : ContractRunner {
    override fun canRun(contract: ContractPathData, isRuntimeContract: Boolean) = isOpenApi(File(contract.path))
    override fun filterContracts(contracts: List<String>, idFilters: List<String>) = contracts
    override fun getCommandLine() = CommandLine(OpenApiTestOptions())
    override fun getRunnerName() = "OpenAPI"

    private fun testsFor(args: List<String>): List<ExampleTest> {
        val options = OpenApiTestOptions()
        CommandLine(options).setUnmatchedArgumentsAllowed(true).parseArgs(*args.toTypedArray())
        return specFilesFrom(options.specFiles) { it.testContracts }.map { OpenApiSpec(it) }
            .flatMap { spec -> spec.examples().map { ExampleTest(spec, it, options.testBaseURL) } }
    }

    override fun run(args: List<String>): ExitCode {
        val tests = testsFor(args)
        val failed = tests.count { test ->
            val result = test.run()
            logger.log(if (result.isSuccess()) "[PASS] ${test.name}" else "[FAIL] ${test.name}\n${result.reportString().prependIndent("  ")}")
            !result.isSuccess()
        }
        logger.log("OpenAPI tests: ${tests.size - failed} passed, $failed failed")
        return if (failed == 0) ExitCode.SUCCESS else ExitCode.FAILURE
    }

    override fun testRunner(): RalraroContractTestRunner = object : RalraroContractTestRunner {
        private val tests by lazy { testsFor(emptyList()) }
        private val outcomes = CopyOnWriteArrayList<Pair<ExampleTest, Result>>()

        override fun testStream() = tests.stream().map { test ->
            DynamicTest.dynamicTest(test.name) {
                val result = test.run()
                outcomes.add(test to result)
                if (!result.isSuccess()) fail<Unit>(result.reportString())
            }
        }

        override fun generateReports() {
            val failed = outcomes.count { !it.second.isSuccess() }
            logger.log("OpenAPI tests: ${outcomes.size - failed} passed, $failed failed")
            outcomes.flatMap { it.first.records }.forEach {
                logger.log("  fixture ${it.fixtureId} #${it.fixtureNumber} (${it.phase}): ${if (it.result.isSuccess()) "passed" else "failed"}")
            }
        }
    }
}
