package io.ralraro.enterprise.runner

import io.ralraro.core.utilities.ContractPathData
import picocli.CommandLine

interface ContractTestRunner {
    fun canRun(contract: ContractPathData, isRuntimeContract: Boolean): Boolean

    /**
     * An empty list is false, and any() stops at the first path that returns true, so later paths
     * are not checked.
     */
    fun canRunAny(contracts: List<ContractPathData>, isRuntimeContract: Boolean): Boolean =
        contracts.isNotEmpty() && contracts.any { canRun(it, isRuntimeContract) }

    fun filterContracts(contracts: List<String>, idFilters: List<String>): List<String>

    fun getCommandLine(): CommandLine

    fun getRunnerName(): String
}
