// Stand-in for the maker's licence library: it records how the program runs and which products are installed.
// It checks no licence (the project's code asks for none).
package io.ralraro.license.core

import io.ralraro.license.core.providers.LicensedProductProvider

enum class Executor { JAR, PROGRAMMATIC }

enum class LicensedProduct { ENTERPRISE }

object LicenseResolver {
    @Volatile
    var currentExecutor: Executor? = null
        private set

    val providers = java.util.concurrent.CopyOnWriteArrayList<LicensedProductProvider>()

    @Synchronized
    fun setCurrentExecutorIfNotSet(executor: Executor) {
        if (currentExecutor == null) currentExecutor = executor
    }

    fun register(provider: LicensedProductProvider) {
        if (providers.none { it.javaClass == provider.javaClass }) providers.add(provider)
    }
}
