/*
 * Holds one location record; every field is nullable and defaults to null.
 */
package com.syladex.user.response

data class LocationDataResponse(
    val id: Int? = null,
    val cat_id: String? = null,
    val name: String? = null,
    val status: Int? = null
)
