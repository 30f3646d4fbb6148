// Stand-in for the maker's gRPC engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.grpc.enterprise.runner.test

import io.ralraro.engines.AbsentEngine

class GrpcContractRunner : AbsentEngine("gRPC", { it.extension == "proto" })
