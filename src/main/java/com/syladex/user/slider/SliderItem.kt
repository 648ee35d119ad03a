/*
 * Mutable holder for one slider page's description and image URL, both nullable.
 */
package com.syladex.user.slider

class SliderItem (
	var description: String? = null,
	var imageUrl: String? = null
)
