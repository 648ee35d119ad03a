/*
 * Shows the names in fragment.categoryList as a pick list. The chosen index maps back into that
 * same list, which the profile details reply fills, so the list is empty until the profile has
 * loaded.
 */
package com.syladex.user.fragments.profile

import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

import com.syladex.user.R

internal class ProfileFragmentSelectCategoryClickListener(private val fragment: ProfileFragment, private val txtCategoryName: AppCompatEditText) : View.OnClickListener {
    override fun onClick(v: View) {
        val listcategories = arrayOfNulls<String>(fragment.categoryList.size)
        fragment.categoryList.toArray(listcategories)
        val builder = AlertDialog.Builder(fragment.contextProfile)
        builder.setTitle(fragment.getString(R.string.list_of_category))
        builder.setItems(listcategories) { dialog, item ->
            fragment.category = fragment.categoryList[item]
            txtCategoryName.setText(fragment.category)
            dialog.dismiss()
        }
        builder.show()
    }
}
