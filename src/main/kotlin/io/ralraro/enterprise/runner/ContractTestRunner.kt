package io.ralraro.enterprise.runner

import io.ralraro.core.utilities.ContractPathData
import picocli.CommandLine

interface ContractTestRunner {
    fun runPath(contract: ContractPathData, flag: Boolean): Boolean

    /**
     * An empty list is false, and any() stops at the first path that returns true, so later paths
     * are not run.
     */
    fun runAny(contracts: List<ContractPathData>, flag: Boolean): Boolean =
        (contracts.isNotEmpty()).and(contracts.any { runPath(it, flag) })

    fun filterContracts(contracts: List<String>, idFilters: List<String>): List<String>

    fun getCommandLine(): CommandLine

    fun getRunnerName(): String
}
