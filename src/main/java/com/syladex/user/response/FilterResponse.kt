/*
 * Wraps filter results: the flag and message may be null, the list may not.
 */
package com.syladex.user.response

import java.util.ArrayList

data class FilterResponse (

	val errors : Boolean? = null,
	val message : String? = null,
	val data : ArrayList<FilterData>
)
