/*
 * Pairs a non-null error flag and message with one profile payload.
 */
package com.syladex.user.response

data class GetProfileResponse(
    val errors: Boolean,
    val message: String,
    val data: ProfileResponseData
)
