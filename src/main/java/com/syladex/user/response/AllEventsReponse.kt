/*
 * Wraps a list of AllData records with an error flag and a message.
 */
package com.syladex.user.response

import java.util.ArrayList

/**
 * As a plain class rather than a data class, it gets no generated equals, hashCode, toString or
 * copy.
 */
class AllEventsReponse (
val data: ArrayList<AllData>,
val errors: Boolean,
val message: String,
)
