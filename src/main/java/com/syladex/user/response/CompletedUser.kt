/*
 * Holds one user record; every property is nullable and defaults to null, and permissions is an
 * untyped list.
 */
package com.syladex.user.response

import java.util.ArrayList

data class CompletedUser(
    val created_at: String? = null,
    val email: String? = null,
    val first_name: String? = null,
    val id: Int? = null,
    val last_login: String? = null,
    val last_name: String? = null,
    val permissions: ArrayList<Any>? = null,
    val phone: String? = null,
    val role: String? = null,
    val updated_at: String? = null
)
