/*
 * Wraps a list of RequestAmountData together with an errors flag and a message.
 */
package com.syladex.user.response

import java.util.ArrayList

data class RequestAmountResponse(
    val data: ArrayList<RequestAmountData>,
    val errors: Boolean,
    val message: String
)
