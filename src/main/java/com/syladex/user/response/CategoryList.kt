/*
 * Holds only a category name, which is required and never null.
 */
package com.syladex.user.response

data class CategoryList(val name:String)
