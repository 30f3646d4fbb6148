/*
 * Builds a composite matcher, rooted at an empty path, from the matchers found in a request's JSON
 * form.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.HttpRequest
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.unwrapOrContractException

/**
 * Returns null when there is no request or no matchers are found; a failed collection is raised
 * through unwrapOrContractException.
 */
private fun extractRequestMatcher(request: HttpRequest?, resolver: Resolver): CompositeMatcher? {
    val value = request?.toJSON()
        ?: return null

    val matchers = Matcher.collectMatchers(value, resolver, "request").unwrapOrContractException()
    if (matchers.isEmpty())
        return null

    return CompositeMatcher(path = BreadCrumb.from(emptyArray()), matchers = matchers)
}

fun buildRequestMatcher(request: HttpRequest?, resolver: Resolver): CompositeMatcher? {
    return extractRequestMatcher(request, resolver)
}
