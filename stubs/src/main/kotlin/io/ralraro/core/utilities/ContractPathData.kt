// Stand-in for the maker's core library: a contract file to run or serve.
package io.ralraro.core.utilities

data class ContractPathData(
    val baseDir: String,
    val path: String,
    val specificationPath: String? = null
)
