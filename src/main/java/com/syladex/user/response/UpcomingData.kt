/*
 * Holds one entry that pairs an UpcomingEvent with an UpcomingUser. Every field defaults to null
 * except user, which must always be given.
 */
package com.syladex.user.response

import java.util.ArrayList

data class UpcomingData(
    val created_at: String? = null,
    val event: UpcomingEvent? = null,
    val event_id: Int? = null,
    val id: Int? = null,
    val price: String? = null,
    val status: Int? = null,
    val translations: ArrayList<Any>? = null,
    val updated_at: String? = null,
    val user: UpcomingUser,
    val user_id: Int? = null,
    val ver_code: String? = null
)
