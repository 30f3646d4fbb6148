/*
 * Checks how ResponseMatcher handles matcher tokens in an expected JSON value. Each token is
 * placed under the key v and matched against one actual value that should pass and one that should
 * fail. The resolver defines a Person type with a string name and a number age, which the match
 * tokens use. Other tests cover the full key check, how a result with no tokens is flagged, and
 * how patternFrom turns a token into a pattern.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.Resolver
import io.ralraro.core.pattern.ExactValuePattern
import io.ralraro.core.pattern.JSONObjectPattern
import io.ralraro.core.pattern.NumberPattern
import io.ralraro.core.pattern.StringPattern
import io.ralraro.core.pattern.parsedJsonValue
import io.ralraro.core.value.StringValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ResponseMatcherTest {
    private val resolver = Resolver(newPatterns = mapOf("(Person)" to JSONObjectPattern(mapOf("name" to StringPattern(), "age" to NumberPattern))))

    private fun matches(expected: String, actual: String) =
        ResponseMatcher().matchResponseValue(parsedJsonValue(expected), parsedJsonValue(actual), resolver)

    @Test
    fun `tokens pass and fail on the actual value`() {
        // Each triple is a token, a passing value and a failing value; $eq(5) fails on 6 because
        // their string literals differ, and $neq(5) is the reverse.
        val cases = listOf(
            Triple("\$eq(5)", "5", "6"),
            Triple("\$neq(5)", "6", "5"),
            Triple("\$regex(pattern: [a-z]+)", "\"abc\"", "\"ab1\""),
            Triple("\$pattern(number)", "5", "\"five\""),
            Triple("\$match(dataType: Person, partial: partial)", """{"name": "Jo"}""", """{"name": 1}""")
        )
        for ((token, good, bad) in cases) {
            assertTrue(matches("""{"v": "$token"}""", """{"v": $good}""").isSuccess(), token)
            val failure = matches("""{"v": "$token"}""", """{"v": $bad}""")
            assertFalse(failure.isSuccess(), token)
            assertTrue(failure.reportString().contains("v"), failure.reportString())
        }
    }

    @Test
    fun `full key check refuses the missing key that partial allows`() {
        // ${'$'} writes a literal dollar sign inside the raw string; name alone lacks age, which
        // the full check requires.
        val result = matches("""{"p": "${'$'}match(dataType: Person, partial: full)"}""", """{"p": {"name": "Jo"}}""")
        assertFalse(result.isSuccess())
        assertTrue(result.reportString().contains("age"), result.reportString())
    }

    @Test
    fun `no token in the expected value is flagged`() {
        assertTrue(ResponseMatcher.isNoMatchersPresent(matches("""{"v": 5}""", """{"v": 6}""")))
        assertFalse(ResponseMatcher.isNoMatchersPresent(matches("""{"v": "${'$'}eq(6)"}""", """{"v": 6}""")))
    }

    @Test
    fun `patternFrom turns an eq token into an exact pattern`() {
        val pattern = ResponseMatcher().patternFrom(StringValue("\$eq(5)"), StringPattern(), resolver)
        assertEquals(ExactValuePattern(StringValue("5")), pattern)
        // A value without a token leaves the given pattern as it is.
        assertEquals(StringPattern(), ResponseMatcher().patternFrom(StringValue("plain"), StringPattern(), resolver))
    }
}
