/*
 * Carries one transaction's fields as read-only nullable properties; with no data modifier,
 * equality compares identity.
 */
package com.syladex.user.setter_getter

class TransactionSetterGetter(
    val amount: Int?,
    val created_at: String?,
    val id: Int?,
    val status: Int?,
    val transaction_id: String?,
    val type: Int?,
    val updated_at: String?,
    val user_id: Int?,
    val event_name: String?
)
