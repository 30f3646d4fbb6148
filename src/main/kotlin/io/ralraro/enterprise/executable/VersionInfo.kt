/*
 * Holds constant build coordinates and commit hashes for the executable as plain string values.
 */
package io.ralraro.enterprise.executable

object VersionInfo {
    val group  = "io.ralraro.enterprise"
    val name   = "executable"
    val version = "1.17.0"
    val gitCommit      = "7fbc1453ae304c00fcb718cd9d6a352c0c5ca107"
    val gitShortCommit = "7fbc1453"

    /** The version prefixed with "v". */
    fun describe(): String = "v$version"
}
