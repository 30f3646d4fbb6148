// Stand-in for the maker's Redis engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.redis.integration.cli

import io.ralraro.engines.AbsentEngine

/** Takes no contract file: it is reached by "mock redis". */
class RedisMock : AbsentEngine("Redis", { false })
