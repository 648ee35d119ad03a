/*
 * Holds a user id, access token, two timestamp strings and an id, each nullable and defaulting to
 * null.
 */
package com.syladex.user.response

data class RegisterTokenResponse(
    var user_id: Int? = null,
    var access_token: String? = null,
    var updated_at: String? = null,
    var created_at: String? = null,
    var id: Int? = null,
)
