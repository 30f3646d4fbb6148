// Stand-in for the maker's licence library: how a plug-in adds its commands to the command line.
package io.ralraro.license.core.cli

import picocli.CommandLine

/** The group a command is listed under in help. */
@Target(AnnotationTarget.CLASS)
annotation class Category(val value: String)

interface CliConfigurer {
    fun configure(cmdLine: CommandLine) {
        subcommands().forEach { cmdLine.addSubcommand(it) }
    }

    fun subcommands(): Array<Any>
}
