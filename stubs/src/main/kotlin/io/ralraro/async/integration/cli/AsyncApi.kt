// Stand-in for the maker's AsyncAPI engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.async.integration.cli

import io.ralraro.engines.AbsentEngine
import io.ralraro.engines.hasTopLevelKey

class AsyncApiMock : AbsentEngine("AsyncAPI", { hasTopLevelKey(it, "asyncapi") })

class AsyncApiValidator : AbsentEngine("AsyncAPI", { hasTopLevelKey(it, "asyncapi") })
