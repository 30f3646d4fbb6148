// Stand-in for the maker's GraphQL engine, which this build does not hold (see io.ralraro.engines.AbsentEngine).
package io.ralraro.graphql.cli.commands.compatibility

import io.ralraro.engines.AbsentEngine

class GraphQLBackwardCompatibilityCheck : AbsentEngine("GraphQL", { it.extension in setOf("graphqls", "graphql") })
