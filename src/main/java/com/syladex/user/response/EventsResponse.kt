/*
 * Carries a non-null error flag, a message and a mutable list of entries.
 */
package com.syladex.user.response

import java.util.ArrayList

data class EventsResponse(
    val errors: Boolean,
    val message: String,
    val data: ArrayList<DataResponse>
)
