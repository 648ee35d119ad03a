/*
 * Holds one amount record; every field is non-null, with status and type kept as plain Ints.
 */
package com.syladex.user.response

data class RequestAmountData(
    val amount: Int,
    val created_at: String,
    val id: Int,
    val status: Int,
    val transaction_id: String,
    val type: Int,
    val updated_at: String,
    val user_id: Int
)
