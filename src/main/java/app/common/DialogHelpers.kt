/*
 * Builds and shows the app's one-off modal dialogs: a pending ad-free purchase, an app update
 * prompt, an allow/skip confirmation, a disabled GPS warning, a device rename form and a
 * no-internet notice. Each function creates a new Dialog, sets its layout, then sizes the window
 * the same way (copy the window's attributes, make the background transparent, set width to nine
 * tenths of SCREEN_WIDTH and height to wrap content, write the attributes back). It then wires the
 * buttons and shows the dialog. No state is shared between the dialogs, and caller callbacks fire
 * only from button clicks.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import app.bluetooth.ui.DialogDeleteConfirmationBinding

import com.common.module.utils.SCREEN_WIDTH
import com.lorsaria.mybluetoothbattery.R

fun showBuyAdFreeDialog(context: Context) {
    val pendingDialog = Dialog(context)
    pendingDialog.setContentView(R.layout.dialog_buy_adfree_pending)
    val layoutParams = WindowManager.LayoutParams()

    // The window can be null; in that case the sizing is skipped and the dialog shows at its
    // default size.
    pendingDialog.window?.let { window ->
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // This overrides the MATCH_PARENT width set above with integer math, e.g. SCREEN_WIDTH
        // 1080 gives 1080 - 108 = 972, and 1085 gives 1085 - 108 = 977.
        layoutParams.width = (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        // Changes to the copied params take effect only once they are assigned back to the window.
        window.attributes = layoutParams
    }
    // Back press cannot close this dialog, so tapping tvBuy is the only way out.
    pendingDialog.setCancelable(false)
    pendingDialog.findViewById<AppCompatTextView>(R.id.tvBuy).setOnClickListener {
        pendingDialog.dismiss() }
    pendingDialog.show()
}


fun Context.showAppUpdateDialog() {
    val updateAppDialog = Dialog(this)
    updateAppDialog.setContentView(R.layout.dialog_app_update_check)
    val updateDialogLayout = WindowManager.LayoutParams()

    updateAppDialog.window?.let { window ->
        updateDialogLayout.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        updateDialogLayout.width = WindowManager.LayoutParams.MATCH_PARENT
        updateDialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT
        updateDialogLayout.width =
            (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        window.attributes = updateDialogLayout
    }


    val updateNow = updateAppDialog.findViewById<TextView>(R.id.tvUpdateNow)
    val cancelDialog = updateAppDialog.findViewById<AppCompatImageView>(R.id.ivClose)

    // The Play Store is opened through this same Context receiver before the dialog is cancelled.
    updateNow.setOnClickListener {
        openPlayStore()
        updateAppDialog.cancel()
    }

    cancelDialog.setOnClickListener {
        updateAppDialog.cancel()
    }
    // Outside taps are ignored, but back press still cancels because cancelable is left unchanged.
    updateAppDialog.setCanceledOnTouchOutside(false)
    updateAppDialog.show()
}


fun showAllowSkipDialog(activity: Activity?, allowListener: View.OnClickListener, skipListener: View.OnClickListener) {


    // A null activity throws here, before any dialog exists.
    val allowSkipDialog = Dialog(activity!!)
    val dialogBinding = DialogDeleteConfirmationBinding.inflate(activity.layoutInflater)
    allowSkipDialog.setContentView(dialogBinding.root)
    val confirmationDialogLayout = WindowManager.LayoutParams()
    allowSkipDialog.window?.let { it ->
        confirmationDialogLayout.copyFrom(it.attributes)
        // The transparent background comes from a color resource in the shared module rather than
        // a ColorDrawable.
        it.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent))
        confirmationDialogLayout.width = WindowManager.LayoutParams.MATCH_PARENT
        confirmationDialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT
        confirmationDialogLayout.width =
            (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        it.attributes = confirmationDialogLayout
    }
    // The zoom_in animation plays on the card as the dialog appears.
    val zoomInZoomOut = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in)
    dialogBinding.cardView.startAnimation(zoomInZoomOut)
    allowSkipDialog.setCancelable(false)
    allowSkipDialog.setCanceledOnTouchOutside(false)

    // The dialog is dismissed first, then the clicked view is forwarded to the caller's listener,
    // so the listener runs with the dialog already closed.
    dialogBinding.allowText.setOnClickListener { it ->
        allowSkipDialog.dismiss()
        allowListener.onClick(it)
    }

    dialogBinding.skipText.setOnClickListener { it ->
        allowSkipDialog.dismiss()
        skipListener.onClick(it)
    }

    allowSkipDialog.show()
}

fun showGpsDisabledDialog(activity: Activity, allow: View.OnClickListener) {
    val gpsDisableDialog = Dialog(activity)
    gpsDisableDialog.setContentView(R.layout.dialog_gps_desable)
    val gpsDisableDialogLayout = WindowManager.LayoutParams()

    gpsDisableDialog.window?.let { it ->
        gpsDisableDialogLayout.copyFrom(it.attributes)
        it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        gpsDisableDialogLayout.width = WindowManager.LayoutParams.MATCH_PARENT
        gpsDisableDialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT
        gpsDisableDialogLayout.width =
            (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        it.attributes = gpsDisableDialogLayout
    }
    val cvMain = gpsDisableDialog.findViewById<CardView>(R.id.cvMain)
    val tvClose = gpsDisableDialog.findViewById<TextView>(R.id.tvClose)
    val tvAllow = gpsDisableDialog.findViewById<TextView>(R.id.tvAllow)
    val zoomInZoomOut = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in)
    cvMain.startAnimation(zoomInZoomOut)
    // Only tvClose or tvAllow can close this dialog; tvClose just dismisses and calls no callback.
    gpsDisableDialog.setCancelable(false)

    tvClose.setOnClickListener { gpsDisableDialog.dismiss() }

    tvAllow.setOnClickListener { it ->
        gpsDisableDialog.dismiss()
        allow.onClick(it)
    }

    gpsDisableDialog.show()
}


fun showRenameDeviceDialog(
    context: Context,
    oldName: String?,
    ok: (name: String) -> Unit
) {
    val renameDialog = Dialog(context)
    renameDialog.setContentView(R.layout.dialog_rename_device)
    val dialogLayout = WindowManager.LayoutParams()

    renameDialog.window?.let { window ->
        dialogLayout.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogLayout.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogLayout.width =
            (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        window.attributes = dialogLayout
    }


    val allowButton = renameDialog.findViewById<Button>(R.id.btnAllow)
    val cancelButton = renameDialog.findViewById<Button>(R.id.btnCancel)
    val edtName = renameDialog.findViewById<EditText>(R.id.edtName)
    // A null oldName leaves the field empty.
    edtName.setText(oldName)



    allowButton.setOnClickListener {
        // Blank or whitespace-only input such as "   " shows an error and keeps the dialog open.
        // Otherwise the trimmed text, e.g. " Buds " becoming "Buds", goes to ok before the dialog
        // is cancelled.
        if (edtName.text.toString().trim().isEmpty()){
            edtName.error="Enter Name"
        }else{
            ok(edtName.text.toString().trim())
            renameDialog.cancel()
        }

    }

    cancelButton.setOnClickListener {
        renameDialog.cancel()
    }
    // Unlike the other dialogs, a tap outside closes this one without calling ok.
    renameDialog.setCanceledOnTouchOutside(true)
    renameDialog.show()
}

fun Context.showNoInternetDialog() {
    val confirmationNoInternet = Dialog(this)
    confirmationNoInternet.setContentView(R.layout.dialog_internet_connection)

    val confirmationNoInternetDialog = WindowManager.LayoutParams()

    confirmationNoInternet.window?.let { window ->
        confirmationNoInternetDialog.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        confirmationNoInternetDialog.width = WindowManager.LayoutParams.MATCH_PARENT
        confirmationNoInternetDialog.height = WindowManager.LayoutParams.WRAP_CONTENT
        confirmationNoInternetDialog.width =
            (SCREEN_WIDTH - SCREEN_WIDTH / 10)
        window.attributes = confirmationNoInternetDialog
    }
    // ivClose is the only button; back press can still close the dialog because cancelable is left
    // at its default.
    confirmationNoInternet.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
        confirmationNoInternet.dismiss()
    }
    confirmationNoInternet.show()
}
