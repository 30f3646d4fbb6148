// Stand-in for the maker's gRPC engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.grpc.cli.commands.compatibility

import io.ralraro.engines.AbsentEngine

class GrpcBackwardCompatibilityCheck : AbsentEngine("gRPC", { it.extension == "proto" })
