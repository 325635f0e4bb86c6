/*
 * Tests AppPref through its process-wide instance: the battery-level map kept per address, and the
 * typed pair setValue and getValue. Preferences are cleared before each test so that earlier tests
 * leave nothing behind.
 */
package com.common.module.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPrefTest {

    /**
     * A getter, so every use goes through getInstance rather than a stored reference.
     */
    private val pref get() = AppPref.getInstance()

    @Before
    fun clear() {
        // AppPref is a process singleton that outlives one test's application.
        pref.sharedPreferences.edit().clear().commit()
    }

    @Test
    fun batteryLevelMapRoundTripsThroughPreferencesAsDoubles() {
        // With nothing saved yet the result is null, not an empty map.
        assertNull(pref.getMapFromPreferences())

        pref.saveMapToPreferences("00:11:22:33:44:55", 5)
        pref.saveMapToPreferences("66:77:88:99:AA:BB", 80)
        // Saving the same address again replaces its level, so 5 becomes 7.
        pref.saveMapToPreferences("00:11:22:33:44:55", 7)

        val map = pref.getMapFromPreferences()!!
        // Levels are read back as Double, so the Int 7 compares as 7.0 with zero tolerance.
        assertEquals(7.0, map["00:11:22:33:44:55"]!!, 0.0)
        assertEquals(80.0, map["66:77:88:99:AA:BB"]!!, 0.0)

        // After a restart the levels are held by a new AppPref; its first save keeps the stored ones.
        AppPref(RuntimeEnvironment.getApplication()).saveMapToPreferences("CC:DD:EE:FF:00:11", 40)
        // When read through the process-wide instance, the entry saved before the second
        // instance's save is still present.
        assertEquals(80.0, pref.getMapFromPreferences()!!["66:77:88:99:AA:BB"]!!, 0.0)
    }

    @Test
    fun valuesKeepTheirTypeAndOthersAreStoredAsText() {
        pref.setValue("s", "text")
        pref.setValue("i", 3)
        pref.setValue("b", true)
        pref.setValue("f", 1.5f)
        // 4,000,000,000 is above Int.MAX_VALUE (2,147,483,647), so it round-trips only if it is
        // kept as a Long.
        pref.setValue("l", 4_000_000_000L)
        // A Double is accepted but stored as text, so it is read back as "2.5" with a String
        // default.
        pref.setValue("d", 2.5)

        assertEquals(
            listOf<Any>("text", 3, true, 1.5f, 4_000_000_000L, "2.5"),
            listOf<Any>(
                pref.getValue("s", ""), pref.getValue("i", 0), pref.getValue("b", false),
                pref.getValue("f", 0f), pref.getValue("l", 0L), pref.getValue("d", "")
            )
        )
        // Missing keys give the default; an unsupported type or a key of another type throws.
        assertEquals(9, pref.getValue("missing", 9))
        // Here the default is a Double, a type that getValue does not read, even though the key is
        // stored.
        assertThrows(UnsupportedOperationException::class.java) { pref.getValue("d", 2.5) }
        // The key holds a String but is asked for with an Int default.
        assertThrows(ClassCastException::class.java) { pref.getValue("s", 0) }
    }
}
