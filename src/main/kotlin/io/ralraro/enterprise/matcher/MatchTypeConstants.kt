/*
 * Declares private constants naming the matchType key and exact value.
 */
package io.ralraro.enterprise.matcher

private const val matchTypeKey = "matchType"
private const val exactMatch = "exact"
