// Stand-in for the maker's reporter library: what a report records of one fixture run.
package io.ralraro.reporter.ctrf.model

open class FixtureExecutionResult(val fixtureNumber: String, val fixtureType: String, val error: String? = null)

class HttpFixtureExecutionResult(
    val request: String,
    val response: String,
    fixtureNumber: String,
    fixtureType: String,
    error: String? = null
) : FixtureExecutionResult(fixtureNumber, fixtureType, error)
