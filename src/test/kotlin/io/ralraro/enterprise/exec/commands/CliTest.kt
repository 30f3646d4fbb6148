/*
 * Checks the help text built by CliSubcommands and addEnterpriseHelp, capturing each printout as a
 * string. The first test checks that the root usage lists each expected subcommand, with aliases
 * joined by commas, on a line indented by two spaces, and that version help prints exactly two
 * non-empty lines. The second test builds throwaway runners whose command lines expose a --base
 * option and checks where their option sections appear in the help.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.core.utilities.ContractPathData
import io.ralraro.enterprise.runner.ContractTestRunner
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import picocli.CommandLine
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class CliTest {
    /**
     * Prints into a PrintStream over an in-memory buffer and returns what was written, decoded
     * with the default charset.
     */
    private fun text(print: (PrintStream) -> Unit) = ByteArrayOutputStream().also { print(PrintStream(it)) }.toString()

    @Test
    fun `the root command lists every command and prints both version lines`() {
        val commandLine = CommandLine(RalraroCommand())
        CliSubcommands.configure(commandLine)
        val usage = text { commandLine.usage(it) }
        listOf("test", "mock, stub, virtualize", "run-suite", "backward-compatibility-check", "validate", "examples",
            "config", "lint", "mcp", "studio", "studio-internal", "report").forEach {
            // Regex.escape keeps the name literal, and the multiline anchor ties each match to the
            // start of a usage line.
            assertTrue(Regex("(?m)^  ${Regex.escape(it)} ").containsMatchIn(usage), "$it missing in\n$usage")
        }
        assertEquals(listOf("Ralraro Enterprise v1.17.0", "Ralraro Core v1.17.0"), text { commandLine.printVersionHelp(it) }.lines().filter { it.isNotEmpty() })
    }

    @Command(name = "runner-options")
    class RunnerOptions {
        @Option(names = ["--base"], description = ["Base URL"])
        var base: String = ""
    }

    private fun runner(name: String) = object : ContractTestRunner {
        override fun canRun(contract: ContractPathData, isRuntimeContract: Boolean) = false
        override fun filterContracts(contracts: List<String>, idFilters: List<String>) = contracts
        override fun getCommandLine() = CommandLine(RunnerOptions())
        override fun getRunnerName() = name
    }

    @Command(name = "host", subcommands = [HostSub::class], footerHeading = "%nFooter%n")
    class Host

    @Command(name = "web")
    class HostSub

    @Test
    fun `runner sections come before the footer and skip runners that are subcommands`() {
        // The runner named Web matches the Host's subcommand web, and the test expects its section
        // to be left out even though the case differs.
        val usage = text { CommandLine(Host()).addEnterpriseHelp(listOf(runner("Alpha"), runner("Web"))).usage(it) }
        val section = usage.indexOf("Alpha Options\n-------------")
        // The Alpha section must exist, so its index is not -1, and it must come before the footer
        // heading.
        assertTrue(section in 0 until usage.indexOf("Footer"), usage)
        assertTrue(usage.indexOf("--base") > section, usage)
        assertTrue("Web Options" !in usage, usage)
        val plain = CommandLine(Host())
        // With no runners, addEnterpriseHelp is expected to leave the help section keys unchanged.
        assertEquals(plain.helpSectionKeys, plain.addEnterpriseHelp(emptyList()).helpSectionKeys)
    }
}
