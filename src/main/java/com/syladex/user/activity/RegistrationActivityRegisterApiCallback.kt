/*
 * Handles the registration request's result for a RegistrationActivity. An HTTP 200 reply whose
 * errors flag is true re-enables most form inputs and shows the server's message in a sheet whose
 * button opens LoginActivity and finishes this screen. A false flag stages the access token, the
 * user id and the phone number in the activity's preferences editor, applies them, and shows a
 * success sheet whose button opens DrawerActivity. Non-200 replies and transport failures hide the
 * progress bar and offer a retry that clicks fabRegister again.
 */
package com.syladex.user.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syladex.user.R
import com.syladex.user.response.RegisterResponse
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP7ProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity gives both callbacks access to its views, its preferences editor and its
 * navigation.
 */
class RegistrationActivityRegisterApiCallback (private val activity: RegistrationActivity): Callback<RegisterResponse> {
    override fun onResponse(
        call: Call<RegisterResponse>,
        response: Response<RegisterResponse>
    ) {
        // A result that arrives after the screen has started finishing is dropped, so no view or
        // dialog of that screen is touched.
        if (activity.isFinishing) return
        if (response.code() == 200) {
            val body = response.body()
            // errors is asserted non-null here, which makes error a plain Boolean that chooses the
            // branch below.
            val error = body?.errors!!
            val message = body.message
            val otp = body.otp
            val token = body.token

            // A 200 reply can still reject the registration through this flag; the server's
            // message is then shown as it is.
            if (error) {
                activity.findViewById<WP7ProgressBar>(R.id.registerwp7progressBar)
                    .hideProgressBar()
                // These inputs are re-enabled so the user can edit them; txtEnterMobile and
                // fabRegister are not among them in this branch.
                activity.findViewById<AppCompatButton>(R.id.btnWhere).isEnabled = true
                activity.findViewById<AppCompatButton>(R.id.btnSelectedCategory).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtEnterReferralCode).isEnabled =
                    true
                activity.findViewById<AppCompatEditText>(R.id.txtEnterFirstName).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtEnterLastName).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtEmail).isEnabled = true
                activity.findViewById<AppCompatCheckBox>(R.id.chkMale).isEnabled = true
                activity.findViewById<AppCompatCheckBox>(R.id.chkFemale).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtDay).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtMonth).isEnabled = true
                activity.findViewById<AppCompatEditText>(R.id.txtYear).isEnabled = true
                val mDialog =
                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.oh_no))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.retry)
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // The button on this sheet opens LoginActivity and finishes
                            // registration, so pressing it leaves the screen instead of resending
                            // the request.
                            val intent = Intent(activity.context, LoginActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                        .build()
                mDialog.show()
            } else if (!error) {
                // Credentials are staged in the editor, and the apply call below commits all three
                // entries together.
                val accessToken = token.access_token
                val userId = token.user_id
                activity.prefsEdit.putString("access_token", accessToken)
                // user_id is written only when the reply carries one; a missing id leaves any
                // earlier stored value as it was.
                userId?.let { activity.prefsEdit.putInt("user_id", it) }
                // The phone number comes from the activity, not the reply, so it is whatever
                // activity.phone held when the reply arrived.
                activity.prefsEdit.putString("Phone", activity.phone)
                activity.prefsEdit.apply()
                activity.findViewById<WP7ProgressBar>(R.id.registerwp7progressBar)
                    .hideProgressBar()
                // The success sheet uses a plain Material BottomSheetDialog with a custom layout;
                // since it cannot be cancelled, btnProceed is its only exit.
                val dialog = BottomSheetDialog(activity.context)
                val sheetView = activity.layoutInflater.inflate(R.layout.sheet_register_success, null)
                dialog.setContentView(sheetView)
                dialog.setCancelable(false)
                dialog.show()
                // The lookup searches the inflated sheet_register_success view, and the !!
                // requires that layout to contain btnProceed.
                val btnProceed = dialog.findViewById<AppCompatButton>(R.id.btnProceed)
                btnProceed!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        // The activity's own intent is replaced before navigating, so later reads
                        // of activity.intent return this DrawerActivity intent rather than the one
                        // that opened registration.
                        activity.intent = Intent(activity.context, DrawerActivity::class.java)
                        activity.startActivity(activity.intent)
                        activity.finish()
                    }
                })
            } else {
                activity.findViewById<WP7ProgressBar>(R.id.registerwp7progressBar)
                    .hideProgressBar()
                activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile).isEnabled = true
                activity.findViewById<FloatingActionButton>(R.id.fabRegister).isEnabled = true
                val mDialog =
                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.oh_no))
                        .setMessage(activity.getString(R.string.something_went_wrong)).setCancelable(
                            false
                        )
                        .setPositiveButton(activity.getString(R.string.retry)
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            activity.findViewById<FloatingActionButton>(R.id.fabRegister)
                                .callOnClick()
                        }
                        .build()
                mDialog.show()
            }
        } else {
            // For a non-200 reply the mobile field and fabRegister are enabled again before the
            // sheet appears, so the retry tap on fabRegister can take effect.
            activity.findViewById<WP7ProgressBar>(R.id.registerwp7progressBar).hideProgressBar()
            activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile).isEnabled = true
            activity.findViewById<FloatingActionButton>(R.id.fabRegister).isEnabled = true

            val mDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong)).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.retry),
                    AbstractDialog.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Retry simulates a tap on fabRegister, so the register flow starts again
                        // from that button's listener.
                        activity.findViewById<FloatingActionButton>(R.id.fabRegister).callOnClick()
                    }
                )
                .build()
            mDialog.show()
        }
    }

    /**
     * Transport failures such as a lost connection reach this method; only the progress bar is
     * hidden, and the inputs keep whatever enabled state they had.
     */
    override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
        if (activity.isFinishing) return
        activity.findViewById<WP7ProgressBar>(R.id.registerwp7progressBar).hideProgressBar()
        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong)).setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry),
                AbstractDialog.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    activity.findViewById<FloatingActionButton>(R.id.fabRegister).callOnClick()
                }
            )
            .build()
        mDialog.show()
    }
}
