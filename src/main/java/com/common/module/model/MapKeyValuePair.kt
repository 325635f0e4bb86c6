/*
 * Holds one mutable string key paired with an integer value.
 */
package com.common.module.model

data class MapKeyValuePair(
    var key: String,
    var value: Int
)
