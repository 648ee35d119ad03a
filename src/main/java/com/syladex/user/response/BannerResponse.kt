/*
 * Pairs an error flag and message with a non-null list of banners.
 */
package com.syladex.user.response

data class BannerResponse (
    val errors: Boolean,
    val message: String,
    val data: ArrayList<BannerDataResponse>,
)
