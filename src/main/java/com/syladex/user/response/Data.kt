/*
 * Holds an id, name and status, each nullable and defaulting to null.
 */
package com.syladex.user.response

data class Data(
    val id: Int? = null,
    val name: String? = null,
    val status: Int? = null
)
