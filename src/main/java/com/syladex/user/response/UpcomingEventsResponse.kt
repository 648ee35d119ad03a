/*
 * Wraps a list of UpcomingData entries with an error flag and message.
 */
package com.syladex.user.response

import java.util.ArrayList

data class UpcomingEventsResponse(
    val data: ArrayList<UpcomingData>,
    val errors: Boolean,
    val message: String
)
