/*
 * Two Context extensions each build and show a modal dialog from a layout, then wire its two text
 * views: one calls the caller's listener and dismisses, the other only dismisses. Both dialogs get
 * a transparent window background and a width of nine tenths of SCREEN_WIDTH, and neither closes
 * on touches outside it.
 */
package com.module.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.utils.SCREEN_WIDTH
import com.module.R

fun Context.showDialogBuyAdFree(onClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.gn_dialog_buy_adfree)
    val params = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        // Starts from the window's current attributes so that only the width and height change
        // when the params are assigned back.
        params.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // This replaces the MATCH_PARENT width set two lines above; with SCREEN_WIDTH 1080 the
        // width becomes 1080 - 108 = 972.
        params.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        window.attributes = params
    }
    dialog.setCanceledOnTouchOutside(false)

    val notNowView =
        dialog.findViewById<AppCompatTextView>(R.id.tvNotNow)
    val buyView =
        dialog.findViewById<AppCompatTextView>(R.id.tvBuy)

    // The caller's listener runs before the dismissal here, while the rate dialog below dismisses
    // first.
    buyView.setOnClickListener {
        onClickListener.onClick(it)
        dialog.dismiss()
    }

    dialog.setCanceledOnTouchOutside(false)

    notNowView.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun Context.showRateAppDialog(rateNowClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.gn_dialog_rate_app)
    val params = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        params.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        window.attributes = params
    }

    val rateView =
        dialog.findViewById<TextView>(R.id.tvRate)
    val notNowView =
        dialog.findViewById<TextView>(R.id.tvNotNow)

    rateView.setOnClickListener {
        dialog.dismiss()
        rateNowClickListener.onClick(it)
    }

    notNowView.setOnClickListener {
        dialog.dismiss()
    }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
