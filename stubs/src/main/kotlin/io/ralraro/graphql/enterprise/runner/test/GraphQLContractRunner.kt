// Stand-in for the maker's GraphQL engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.graphql.enterprise.runner.test

import io.ralraro.engines.AbsentEngine

class GraphQLContractRunner : AbsentEngine("GraphQL", { it.extension in setOf("graphqls", "graphql") })
