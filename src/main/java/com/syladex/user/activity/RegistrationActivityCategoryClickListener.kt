/*
 * Opens a list dialog of the loaded category names on click; the picked name is stored in the
 * activity's category and shown in txtSelectedCategory.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.syladex.user.R

class RegistrationActivityCategoryClickListener (private val activity: RegistrationActivity):
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Creating and Building the Dialog
        val items = activity.categoryItemList.toTypedArray()
        val builder = AlertDialog.Builder(activity.context)
        builder.setTitle(activity.getString(R.string.list_of_category))
        builder.setItems(items) { dialog, which ->
            activity.category = activity.categoryItemList[which]
            activity.findViewById<AppCompatEditText>(R.id.txtSelectedCategory).setText(activity.category)
            dialog.dismiss()
        }

        builder.show()
    }
}
