// Stand-in for the maker's other command libraries: a command that is not in this build says so and exits 1.
package application

import io.ralraro.core.log.logger
import picocli.CommandLine.Command
import java.util.concurrent.Callable

abstract class NotInThisBuild(private val what: String) : Callable<Int> {
    override fun call(): Int {
        logger.log("'$what' is not in this build")
        return 1
    }
}

@Command(name = "config", description = ["Manage the ralraro config (not in this build)"])
class ConfigCommand : NotInThisBuild("config")
