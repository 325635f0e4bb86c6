/*
 * Opens the rename dialog from the edit icon on the main screen's incHomeAd card and checks how it
 * validates and what it changes. The field is prefilled with the card device's alias. Allow with
 * blank text sets the field error "Enter Name" and keeps the dialog open; a non-blank name is
 * trimmed, closes the dialog and updates the name label on both the incHomeAd and incHomeAdfree
 * cards. Cancel closes without touching the labels.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rename dialog, opened from the main screen's centre card. */
@RunWith(RobolectricTestRunner::class)
class RenameDialogTest {

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @Test
    fun blankNameKeepsDialogAndTrimmedNameIsShown() {
        TestDevices.grantBluetooth()
        // Name and alias differ, so the prefilled "My Buds" shows that the field takes the alias.
        TestDevices.bond(TestDevices.device("00:11:22:33:44:55", "Buds", battery = 73, alias = "My Buds"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains what MainActivity posted during startup, so the card holds the device before the
        // edit icon is clicked.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.incHomeAd).findViewById<View>(R.id.ivEdit)
            .performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val edtName = dialog.findViewById<EditText>(R.id.edtName)
        assertEquals("My Buds", edtName.text.toString())

        // Whitespace only counts as blank: it is refused, with the error set on the field itself.
        edtName.setText("   ")
        dialog.findViewById<Button>(R.id.btnAllow).performClick()
        assertEquals("Enter Name", edtName.error)
        assertTrue(dialog.isShowing)

        // The surrounding spaces are trimmed before the name is applied.
        edtName.setText("  Studio Buds  ")
        dialog.findViewById<Button>(R.id.btnAllow).performClick()
        assertFalse(dialog.isShowing)
        // Both cards are checked, so the rename reaches each card, not only the one whose icon was
        // clicked.
        val names = listOf(R.id.incHomeAd, R.id.incHomeAdfree).map {
            activity.findViewById<View>(it).findViewById<TextView>(R.id.tvBlname).text.toString()
        }
        assertEquals(listOf("Studio Buds", "Studio Buds"), names)
    }

    /** With no device on the card the old name is null: the field starts empty and is refused; cancel closes without renaming. */
    @Test
    fun noDeviceGivesEmptyFieldAndCancelKeepsLabels() {
        TestDevices.grantBluetooth()
        // Bonds nothing, so the card has no device to rename.
        TestDevices.bond()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val label = activity.findViewById<View>(R.id.incHomeAd).findViewById<TextView>(R.id.tvBlname)
        // Whatever the empty card shows is captured, so that Cancel can be proved to leave it
        // unchanged.
        val before = label.text.toString()
        activity.findViewById<View>(R.id.incHomeAd).findViewById<View>(R.id.ivEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val edtName = dialog.findViewById<EditText>(R.id.edtName)
        assertEquals("", edtName.text.toString())
        dialog.findViewById<Button>(R.id.btnAllow).performClick()
        assertEquals("Enter Name", edtName.error)
        assertTrue(dialog.isShowing)

        // Text is typed before Cancel, so an unchanged label means the typed name was dropped, not
        // that the field was empty.
        edtName.setText("Other")
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(before, label.text.toString())
    }
}
