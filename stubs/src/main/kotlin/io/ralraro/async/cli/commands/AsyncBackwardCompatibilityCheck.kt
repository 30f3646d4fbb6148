// Stand-in for the maker's AsyncAPI engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.async.cli.commands

import io.ralraro.engines.AbsentEngine
import io.ralraro.engines.hasTopLevelKey

class AsyncBackwardCompatibilityCheck : AbsentEngine("AsyncAPI", { hasTopLevelKey(it, "asyncapi") })
