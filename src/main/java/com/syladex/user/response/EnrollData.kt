/*
 * Holds one record's fields; each defaults to null, so any may be absent.
 */
package com.syladex.user.response

data class EnrollData(
    val createdAt: String? = null,
    val eventId: String? = null,
    val id: Int? = null,
    val translations: ArrayList<Any>? = null,
    val updatedAt: String? = null,
    val userId: Int? = null

)
