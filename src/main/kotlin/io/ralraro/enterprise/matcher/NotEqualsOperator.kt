/*
 * Registers the not-equals comparison as an exact matcher under the key neq.
 */
package io.ralraro.enterprise.matcher

class NotEqualsOperator: ExactMatcherFactory(Comparison.NOT_EQUALS) {
    override val key: String = "neq"
}
