/*
 * Wraps a list of TransactionData together with an errors flag and a message.
 */
package com.syladex.user.response

import java.util.ArrayList

data class TransactionResponse(
    val data: ArrayList<TransactionData>,
    val errors: Boolean,
    val message: String
)
