/*
 * Carries an error flag and message, plus an integer result that may be null.
 */
package com.syladex.user.response

data class CancelEventResponse(val errors: Boolean, val message: String, val data: Int?) {

}
