/*
 * Checks the stub matchers that StubMatcherFactory builds from a stub whose request body holds
 * tokens. Each test reuses one matcher across its requests, because accepted matches are counted
 * in that matcher's shared state.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.HttpRequest
import io.ralraro.core.HttpResponse
import io.ralraro.core.pattern.parsedJsonValue
import io.ralraro.stub.HttpStubData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StubMatcherFactoryTest {
    private fun matcherFor(body: String) =
        StubMatcherFactory().create(HttpStubData(HttpRequest("POST", "/orders", body = parsedJsonValue(body)), HttpResponse(201)))

    private fun request(body: String) = HttpRequest("POST", "/orders", body = parsedJsonValue(body))

    @Test
    fun `accepts a body that fits the tokens and says why another does not`() {
        val matcher = matcherFor("""{"id": "${'$'}match(dataType: number)", "code": "${'$'}regex(pattern: [A-Z]{3})"}""")
        assertTrue(matcher.matches(request("""{"id": 7, "code": "ABC"}""")).isSuccess())
        val refused = matcher.matches(request("""{"id": "seven", "code": "ABC"}"""))
        assertTrue(!refused.isSuccess() && refused.reportString().contains("request.body.id"), refused.reportString())
    }

    @Test
    fun `times limits how often any value is accepted`() {
        val matcher = matcherFor("""{"id": "${'$'}match(dataType: number, times: 2)"}""")
        // With times 2 counting every value together, the requests with ids 1 and 2 succeed and
        // the one with id 3 is refused.
        val results = listOf(1, 2, 3).map { matcher.matches(request("""{"id": $it}""")).isSuccess() }
        assertEquals(listOf(true, true, false), results)
    }

    @Test
    fun `times with value each counts every value on its own`() {
        val matcher = matcherFor("""{"id": "${'$'}match(dataType: number, times: 2, value: each)"}""")
        // With value each, counts are kept per value: 1 passes twice and then fails, and 2 passes
        // twice. So the ids 1,1,2,1,2,2 give pass, pass, pass, fail, pass, fail.
        val results = listOf(1, 1, 2, 1, 2, 2).map { matcher.matches(request("""{"id": $it}""")).isSuccess() }
        assertEquals(listOf(true, true, true, false, true, false), results)
    }
}
