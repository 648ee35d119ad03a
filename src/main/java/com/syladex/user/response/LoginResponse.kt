/*
 * Carries a login result; only otp is optional, defaulting to null.
 */
package com.syladex.user.response

data class LoginResponse(
    var errors: Boolean,
    var message: String,
    var otp: Int? =null,
    var token: TokenResponse
)
