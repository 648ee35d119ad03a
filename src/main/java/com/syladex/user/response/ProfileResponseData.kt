/*
 * Holds a user's profile as plain values: name, contact, bank, payment handles, social links,
 * status and timestamps. As a data class it gets value equality, copy and destructuring for all of
 * them.
 */
package com.syladex.user.response

import java.util.ArrayList

/**
 * Every field except categories defaults to null, so a caller can leave most of them out.
 * Categories has no default and must always be given. Translations holds untyped elements.
 */
data class ProfileResponseData(
    val account_holder_name: String? = null,
    val account_number: String? = null,
    val bhim: String? = null,
    val branch: String? = null,
    val category: String? = null,
    val created_at: String? = null,
    val email: String? = null,
    val findus: String? = null,
    val first_name: String? = null,
    val gender: String? = null,
    val google_pay: String? = null,
    val id: Int? = null,
    val ifsc_code: String? = null,
    val last_name: String? = null,
    val phone: String? = null,
    val phone_pe: String? = null,
    val photo: String? = null,
    val place: String? = null,
    val referalcode: String? = null,
    val status: Int? = null,
    val translations: ArrayList<Any>? = null,
    val updated_at: String? = null,
    val user_id: Int? = null,
    val pan: String? = null,
    val cheque_image: String? = null,
    val facebook: String? = null,
    val instagram: String? = null,
    val twitter: String? = null,
    val youtube: String? = null,
    val member_id: String? = null,
    val dob: String? = null,
    val bio: String? = null,
    val categories: ArrayList<CategoryList>
)
