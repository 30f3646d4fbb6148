/*
 * Nested "redis" subcommand of mock that runs only the Redis mock: every unrecognised argument
 * goes straight to a fresh RedisMock, and its call result is returned directly, without a runner
 * or waiting.
 */
package io.ralraro.enterprise.exec.mock

import io.ralraro.redis.integration.cli.RedisMock
import picocli.CommandLine.Command
import picocli.CommandLine.Unmatched
import java.util.concurrent.Callable

@Command(
    name = "redis", mixinStandardHelpOptions = true, description = ["Run Redis mock"]
)
class RedisCommand : Callable<Int> {

    @Unmatched
    var args: List<String> = arrayListOf()

    fun run(): Int {
        return RedisMock()
            .commandFor(args)
            .call()
    }

    override fun call(): Int = run()
}
