/*
 * Describes one banner entry; all four fields are nullable and default to null.
 */
package com.syladex.user.response

data class BannerDataResponse (
    val id: Int? = null,
    val image: String? = null,
    val description: String? = null,
    val status: Int? = null,
)
