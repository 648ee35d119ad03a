/*
 * Holds a manager's id, email, phone, names, role and last_login, all nullable with null defaults.
 */
package com.syladex.user.response

data class ManagerDataResponse(
    val id: Int? = null,
    val email: String? = null,
    val phone: String? = null,
    val last_login: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val role: String? = null
)
