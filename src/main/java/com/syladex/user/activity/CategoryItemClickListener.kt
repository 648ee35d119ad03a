/*
 * Applies a tap in a category dialog to the owner's activity: it stores the chosen entry, shows it
 * in the filter field, saves its id, then closes the dialog.
 */
package com.syladex.user.activity

import android.content.DialogInterface

import androidx.appcompat.widget.AppCompatEditText

import com.syladex.user.R

class CategoryItemClickListener(
    private val owner: CategoryClickListener,
    private val names: Array<String>
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

        owner.activity.setSelectedCategory(owner.activity.categoryItemList[i])
        owner.activity.findViewById<AppCompatEditText>(R.id.txtSelectedCategoryFilter)
            .setText(owner.activity.getSelectedCategory())
        // The same index i reads categoryItemsIds, so that list must stay in step with
        // categoryItemList.
        owner.activity.setSelectedCategoryId(
            owner.activity.categoryItemsIds[i].toString())
        di.dismiss()
    }
}
