/*
 * Retry action for the banner dialog shown on a non-200 reply: it closes the dialog and calls
 * getBanners again; a null dialog throws.
 */
package com.syladex.user.fragments

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class HomeFragmentGetBannersOnResponseFailureRetryListener(val callback: HomeFragmentGetBannersCallback) : AbstractDialog.OnClickListener{
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        callback.homeFragment.getBanners()
    }
}
