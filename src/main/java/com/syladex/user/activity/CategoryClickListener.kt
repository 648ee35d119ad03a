/*
 * Opens a plain list dialog of the category names held at click time. The same array snapshot goes
 * to CategoryItemClickListener, so a tapped index matches the name shown.
 */
package com.syladex.user.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.syladex.user.R

class CategoryClickListener(val activity: FilterActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val categoryNames = activity.categoryItemList.toTypedArray()

        val builder = AlertDialog.Builder(activity.context)
        builder.setTitle(activity.getString(R.string.list_of_category))
        builder.setItems(categoryNames, CategoryItemClickListener(this, categoryNames))
        builder.show()
    }
}
