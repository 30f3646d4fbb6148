package io.ralraro.enterprise.plugin

import io.ralraro.core.matchers.MatcherEngine
import io.ralraro.enterprise.matcher.ResponseMatcher
import io.ralraro.enterprise.matcher.StubMatcherFactory
import io.ralraro.enterprise.runner.EnterpriseLicenseProvider
import io.ralraro.license.core.LicenseResolver
import io.ralraro.stub.HttpStubMatcherFactory

/**
 * Connects this plug-in to its hosts: the core's response matcher engine, the stub server's matcher
 * factory and the licence library's list of installed products.
 */
object EnterpriseInitializer {
    @Volatile
    private var initialized = false

    /** Runs once; force connects the hosts again. */
    @Synchronized
    fun initialize(force: Boolean) {
        // Repeated calls, such as one from each test, do nothing unless force is set.
        if (initialized && !force) return
        MatcherEngine.engine = ResponseMatcher()
        HttpStubMatcherFactory.factory = StubMatcherFactory()
        LicenseResolver.register(EnterpriseLicenseProvider())
        // Set last, so a throw while registering leaves it false and the next call connects
        // everything again.
        initialized = true
    }
}
