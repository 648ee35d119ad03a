/*
 * Shows a list dialog of the given items on click; the picked string is stored in the activity's
 * findUs field and written into txtWhere.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.syladex.user.R

class RegistrationActivityFindUsClickListener (private val activity: RegistrationActivity, private val items: Array<String>):
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Creating and Building the Dialog
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.where_did_you_find_us))
        // which is an index into items, so the stored text is exactly one of the supplied strings.
        builder.setItems(items) { dialog, which ->
            activity.findUs = items[which]
            activity.findViewById<AppCompatEditText>(R.id.txtWhere).setText(activity.findUs)
            dialog.dismiss()
        }

        builder.show()
    }
}
