/*
 * Holds fixed build metadata; describe() returns just the version prefixed with a lowercase v.
 */
package io.ralraro.enterprise.core

object VersionInfo {
    val version = "1.17.0"
    val gitCommit = "7fbc1453ae304c00fcb718cd9d6a352c0c5ca107"
    val gitShortCommit = "7fbc1453"
    val group = "io.ralraro.enterprise"
    val name = "core"

    fun describe(): String {
        return "v$version"
    }
}
