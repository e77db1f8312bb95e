/*
 * Pairs a count with a list of Girl entries, both required when built.
 */
package com.example.config.model

data class RelationList(
    val count: Int,
    val itemList: List<Girl>
)
