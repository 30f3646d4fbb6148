// Stand-in for the maker's gRPC engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.grpc.integration.cli.commands

import io.ralraro.engines.AbsentEngine

class GrpcMock : AbsentEngine("gRPC", { it.extension == "proto" })

class GrpcValidator : AbsentEngine("gRPC", { it.extension == "proto" })
