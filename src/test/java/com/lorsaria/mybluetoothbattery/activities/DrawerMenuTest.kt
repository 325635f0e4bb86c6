/*
 * Drives each item of the main screen's navigation drawer by calling onNavigationItemSelected with
 * the menu item at a fixed position. It then checks what followed: a dialog, a started intent, a
 * toast or a saved preference. network sets the capabilities of the active network, which decides
 * whether online-only items act or show the no-internet dialog. start builds main and drops the
 * intents it started during setup. Positions 0 to 6 are hard-coded, so reordering the menu changes
 * which action each check exercises.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.google.android.material.navigation.NavigationView
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The drawer menu of the main screen, matched by position 0-6. */
@RunWith(RobolectricTestRunner::class)
class DrawerMenuTest {

    @Before
    fun setUp() {
        // Main enqueues work on start, so a synchronous test WorkManager must be installed before
        // any main is built.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /** The active network has internet access; it counts as online only when also validated. */
    private fun network(validated: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // These capabilities replace those of the current active network. INTERNET is always added
        // and VALIDATED only when asked, which is the one difference between the online and
        // offline cases.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Main started; the notification permission request it makes on start is set aside. */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity pops intents in the order they were started; without this clear, the
        // first item's check would read main's own startup intent.
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    private fun select(activity: MainActivity, position: Int) {
        val menu = activity.findViewById<NavigationView>(R.id.nvHome).menu
        // The listener is called directly rather than through a tap, so the drawer need not be
        // open. The looper is idled afterwards so dialogs and toasts posted by the item exist
        // before they are read.
        activity.onNavigationItemSelected(menu.getItem(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only the latest dialog counts, and only while it shows; a dismissed one yields null, which
     * is how the tests tell that no dialog came up.
     */
    private fun latestDialogView(id: Int): View? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)

    private fun assertStoreOpened(activity: MainActivity) {
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the application's package name, so it always points at the
        // package under test.
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun eachItemStartsItsAction() {
        network(validated = true)
        val activity = start()

        select(activity, 0) // rate: dialog, then the store
        latestDialogView(R.id.tvRate)!!.performClick()
        assertStoreOpened(activity)

        select(activity, 1) // share: a chooser around ACTION_SEND
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated from API 33; the suppression keeps the
        // form that works on every level.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text only has to begin with the share_app_message resource; whatever follows
        // it is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.share_app_message)))

        select(activity, 2) // privacy policy: the web screen loads the policy address
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        val policyScreen = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, policy).setup().get()
        // The policy screen must load exactly the url extra it was given, so the address is set
        // only by the intent main builds.
        assertEquals(policy.getStringExtra("url"),
            shadowOf(policyScreen.findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)

        select(activity, 3) // licence credits: the asset page
        val licence = shadowOf(activity).nextStartedActivity
        val licenceScreen = Robolectric.buildActivity(LicenseDetailActivity::class.java, licence).setup().get()
        assertEquals("file:///android_asset/license/licenses.html",
            shadowOf(licenceScreen.findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)

        select(activity, 4) // consent: the consent stand-in answers with a toast
        assertEquals("Consent form is not available", ShadowToast.getTextOfLatestToast())

        select(activity, 5) // remove ads: the billing stand-in leaves it unpaid
        // tvBuy starts the purchase, and the looper is idled again so its result reaches the
        // toast. REMOVE_ADS_KEY must stay false because the purchase did not complete.
        latestDialogView(R.id.tvBuy)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertFalse(AppPref.getInstance().getValue(AppPref.REMOVE_ADS_KEY, false))

        select(activity, 6) // app update: dialog, then the store
        latestDialogView(R.id.tvUpdateNow)!!.performClick()
        assertStoreOpened(activity)
    }

    /** Internet without VALIDATED counts as offline: privacy, consent and remove-ads show the no-internet dialog. */
    @Test
    fun unvalidatedNetworkShowsNoInternetDialog() {
        network(validated = false)
        val activity = start()
        // Positions 2, 4 and 5 are the items that need the network. Each dialog is closed with
        // ivClose before the next select, so a dialog still showing from the previous item cannot
        // satisfy the next check.
        for (position in listOf(2, 4, 5)) {
            select(activity, position)
            val close = latestDialogView(R.id.tvNoInternetTitle)
            assertNotNull("item $position", close)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivClose).performClick()
        }
        // No started activity and no toast: for each item, the no-internet dialog took the place
        // of the item's action rather than coming before it.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** With ads removed, consent shows no form (its item is hidden). */
    @Test
    fun consentWithAdsRemovedShowsNoForm() {
        network(validated = true)
        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
        val activity = start()
        select(activity, 4)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(latestDialogView(R.id.tvNoInternetTitle))
    }
}
