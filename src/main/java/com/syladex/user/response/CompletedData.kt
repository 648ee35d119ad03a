/*
 * Holds one record that links an event and a user by object and by ID, with its price, status,
 * verification code, timestamps and managers.
 */
package com.syladex.user.response

import java.util.ArrayList

/**
 * Only user and manager have no defaults and are non-nullable, so every construction must supply
 * both; every other field defaults to null.
 */
data class CompletedData(
        val created_at: String? = null,
        val event: CompletedEvent? = null,
        val event_id: Int? = null,
        val id: Int? = null,
        val price: String? = null,
        val status: Int? = null,
        val translations: ArrayList<Any>? = null,
        val updated_at: String? = null,
        val user: CompletedUser,
        val user_id: Int? = null,
        val ver_code: String? = null,
        val manager: ArrayList<CompleteManager>
)
