/*
 * Describes one category whose id, name and status are nullable and default to null.
 */
package com.syladex.user.response

data class CategoryDataResponse (
    val id: Int? = null,
    val name: String? = null,
    val status: Int? = null,
)
