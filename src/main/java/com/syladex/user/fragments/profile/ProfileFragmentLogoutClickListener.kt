/*
 * Handles a tap on the logout control by asking for confirmation in a non-cancelable bottom sheet.
 * Confirming clears the stored token, user id and phone, opens LoginActivity and finishes the
 * hosting activity. Cancelling only dismisses the sheet.
 */
package com.syladex.user.fragments.profile

import android.content.Intent
import android.view.View

import com.syladex.user.R
import com.syladex.user.activity.LoginActivity
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

internal class ProfileFragmentLogoutClickListener(val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val bottomSheetMaterialDialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.logout_question))
                .setMessage(fragment.getString(R.string.are_you_sure_logout))
                .setCancelable(false)
                .setPositiveButton(fragment.getString(R.string.logout)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Putting null for a key in a SharedPreferences editor removes that key.
                    fragment.prefsData.putString("access_token", null)
                    fragment.prefsData.putString("user_id", null)
                    fragment.prefsData.putString("Phone", null)
                    // apply writes the removals asynchronously, without blocking the click.
                    fragment.prefsData.apply()
                    val intent = Intent(fragment.context, LoginActivity::class.java)
                    fragment.startActivity(intent)
                    // Finishing the host means back navigation from the login screen does not
                    // return to this activity.
                    fragment.activity!!.finish()
                }
                .setNegativeButton(fragment.getString(R.string.cancel)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .build()
        bottomSheetMaterialDialog.show()
    }
}
