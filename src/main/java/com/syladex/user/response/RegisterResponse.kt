/*
 * Holds a registration result: error flag, message, optional otp and token.
 */
package com.syladex.user.response

data class RegisterResponse(var errors: Boolean,
                var message: String,
                var otp: Int? = null,
                var token: RegisterTokenResponse
)
