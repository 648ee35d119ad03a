/*
 * Describes one city; every field defaults to null, and translations holds untyped elements.
 */
package com.syladex.user.response

data class CitiesData(
    val c_id: Int? = null,
    val created_at: String? = null,
    val id: Int? = null,
    val name: String? = null,
    val status: Int? = null,
    val translations: List<Any>? = null,
    val updated_at: String? = null
)
