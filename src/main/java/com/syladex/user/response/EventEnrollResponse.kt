/*
 * Holds an enrollment reply: an error flag, a message and its payload.
 */
package com.syladex.user.response

data class EventEnrollResponse(
    val data: EnrollData,
    val errors: Boolean,
    val message: String
)
