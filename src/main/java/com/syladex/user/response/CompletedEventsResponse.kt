/*
 * Wraps a CompletedData list with an errors flag and a message.
 */
package com.syladex.user.response

import java.util.ArrayList

class CompletedEventsResponse(
    val data: ArrayList<CompletedData>,
    val errors: Boolean,
    val message: String
)
