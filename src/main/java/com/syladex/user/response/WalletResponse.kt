/*
 * Carries the wallet reply: an integer data value, an errors flag and a message text.
 */
package com.syladex.user.response

data class WalletResponse(
    val data: Int,
    val errors: Boolean,
    val message: String
)
