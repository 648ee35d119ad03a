/*
 * Holds one banner's id, image, description and status; any of them may be null.
 */
package com.syladex.user.setter_getter

class BannerDataSetterGetter (
	val id: Int? = null,
	val image: String? = null,
	val description: String? = null,
	val status: Int? = null
)
