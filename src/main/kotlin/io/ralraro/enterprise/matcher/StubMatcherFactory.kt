/*
 * Supplies the stub matcher factory, which creates a DefaultStubMatcher for the data of each stub.
 */
package io.ralraro.enterprise.matcher

import io.ralraro.stub.HttpStubData
import io.ralraro.stub.HttpStubMatcher
import io.ralraro.stub.HttpStubMatcherFactory

class StubMatcherFactory: HttpStubMatcherFactory {
    override fun create(httpStubData: HttpStubData): HttpStubMatcher {
        return DefaultStubMatcher(httpStubData)
    }
}
