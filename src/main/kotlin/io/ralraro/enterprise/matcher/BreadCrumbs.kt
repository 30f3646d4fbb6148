package io.ralraro.enterprise.matcher

import io.ralraro.core.BreadCrumb
import io.ralraro.core.HttpRequest
import io.ralraro.core.Resolver
import io.ralraro.core.pattern.unwrapOrContractException

/**
 * Returns null when there is no request or no matchers are found; evaluation failures are thrown
 * as contract exceptions.
 */
private fun extractBreadCrumbs(request: HttpRequest?, resolver: Resolver): CompositeMatcher? {
    val value = request?.toJSON()
        ?: return null

    val breadCrumbs = Matcher.collectMatchers(value, resolver, "request").unwrapOrContractException()
    if (breadCrumbs.isEmpty())
        return null

    // Roots the composite at an empty breadcrumb so nested matcher paths start from the top.
    return CompositeMatcher(path = BreadCrumb.from(emptyArray()), matchers = breadCrumbs)
}

fun buildBreadCrumbs(request: HttpRequest?, resolver: Resolver): CompositeMatcher? {
    return extractBreadCrumbs(request, resolver)
}
