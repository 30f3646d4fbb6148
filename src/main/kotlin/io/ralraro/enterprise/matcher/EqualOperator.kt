/*
 * Supplies ExactMatcherFactory with the EQUALS comparison under the key "eq".
 */
package io.ralraro.enterprise.matcher

class EqualOperator : ExactMatcherFactory(Comparison.EQUALS) {
    override val key: String = "eq"
}
