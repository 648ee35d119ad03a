/*
 * Holds a list of CitiesData entries, plus an optional error flag and message.
 */
package com.syladex.user.response

import java.util.ArrayList

data class CitiesResponse(
        val `data`: ArrayList<CitiesData>,
        val errors: Boolean? = null,
        val message: String? = null
)
