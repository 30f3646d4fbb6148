// Stand-in for the maker's GraphQL engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.graphql.integration.cli.commands

import io.ralraro.engines.AbsentEngine

class GraphQLMock : AbsentEngine("GraphQL", { it.extension in setOf("graphqls", "graphql") })

class GraphQLValidator : AbsentEngine("GraphQL", { it.extension in setOf("graphqls", "graphql") })
