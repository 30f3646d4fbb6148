// Stand-in for the maker's core library: the ralraro.yaml config and where its contracts are.
package io.ralraro.core

import io.ralraro.core.utilities.yamlMapper
import java.io.File

object Configuration {
    @JvmStatic
    var configFilePath: String = "ralraro.yaml"
}

/** One entry under "sources": the contracts to test and the contracts to serve as mocks. */
data class ContractSource(val testContracts: List<String> = emptyList(), val stubContracts: List<String> = emptyList())

data class RalraroConfig(val sources: List<ContractSource> = emptyList(), val matchBranchEnabled: Boolean = false)

/** Reads the config file where it exists; otherwise an empty config. */
fun loadRalraroConfigIfAvailableElseDefault(configFileName: String = Configuration.configFilePath): RalraroConfig {
    val file = File(configFileName)
    if (!file.isFile) return RalraroConfig()
    val raw = yamlMapper.readValue(file, Map::class.java).orEmpty()
    fun paths(source: Map<*, *>, key: String) = (source[key] as? List<*>).orEmpty().map { it.toString() }
    return RalraroConfig(
        sources = (raw["sources"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { ContractSource(paths(it, "test"), paths(it, "stub")) },
        matchBranchEnabled = raw["matchBranchEnabled"] == true
    )
}
