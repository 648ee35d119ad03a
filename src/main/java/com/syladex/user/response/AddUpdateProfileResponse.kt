/*
 * Holds a response result: an error flag, a message and an integer payload.
 */
package com.syladex.user.response

data class AddUpdateProfileResponse(
val errors: Boolean,
val message: String,
    val data : Int
)
