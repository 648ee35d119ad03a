/*
 * Pairs a text error field and a message with a list of Data items.
 */
package com.syladex.user.response

data class CategoryResponse(
    val errors: String,
    val message: String,
    val data: ArrayList<Data>
)
