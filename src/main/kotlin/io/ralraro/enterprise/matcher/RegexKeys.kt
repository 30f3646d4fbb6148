/*
 * Defines the map key under which RegexMatcherParser reads the regular expression.
 */
package io.ralraro.enterprise.matcher

const val PATTERN_KEY = "pattern"
