// Stand-in for the maker's core library: YAML text read into values.
package io.ralraro.core.utilities

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import io.ralraro.core.value.Value
import io.ralraro.core.value.valueOf

val yamlMapper = ObjectMapper(YAMLFactory())

fun yamlStringToValue(yaml: String): Value = valueOf(yamlMapper.readValue(yaml, Any::class.java))
