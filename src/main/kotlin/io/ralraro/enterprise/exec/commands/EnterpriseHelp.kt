/*
 * Adds a help section to a picocli command that shows the usage of each enterprise handler that is
 * not already its own subcommand. The section key is placed before the footer heading. The text is
 * built only when help is printed.
 */
package io.ralraro.enterprise.exec.commands

import io.ralraro.enterprise.runner.ContractTestRunner
import picocli.CommandLine

private const val HELP_SECTION_KEY = "enterpriseHandlers"

fun CommandLine.addEnterpriseHelp(handlers: List<ContractTestRunner>): CommandLine {
    // With no handlers no section is added and the command comes back unchanged.
    if (handlers.isEmpty()) {
        return this
    }

    // The renderer runs only when usage is printed, so subcommands added after this call are still
    // filtered out.
    helpSectionMap[HELP_SECTION_KEY] = CommandLine.IHelpSectionRenderer {
        this@addEnterpriseHelp.renderHandlers(handlers)
    }
    val sections = ArrayList(helpSectionKeys)
    // If the footer heading is missing, the key goes at the end of the list.
    val insertAt = sections.indexOf(CommandLine.Model.UsageMessageSpec.SECTION_KEY_FOOTER_HEADING)
        .takeIf { it >= 0 } ?: sections.size
    sections.add(insertAt, HELP_SECTION_KEY)
    setHelpSectionKeys(sections)
    return this
}

private fun CommandLine.renderHandlers(handlers: List<ContractTestRunner>): String {
    return buildString {
        handlers.forEach { handler ->
            val isSubcommand = subcommands
                .containsKey(handler.getRunnerName().lowercase())
            if (!isSubcommand) {
                appendSection(formatSection(handler))
            }
        }
    }
}

private fun StringBuilder.appendSection(text: String) {
    appendLine()
    appendLine(text)
}

private fun formatSection(handler: ContractTestRunner): String {
    return """
        |${handler.getRunnerName()} Options
        |${"-".repeat("${handler.getRunnerName()} Options".length)}
        |
        |${usageOf(handler).trimEnd()}
        |
        """.trimMargin()
}

private fun usageOf(handler: ContractTestRunner): String {
    return handler.getCommandLine()
        .setCommandName("")
        .usageMessage
}
