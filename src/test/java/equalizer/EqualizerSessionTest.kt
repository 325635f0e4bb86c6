/*
 * Checks that EqualizerSession keeps at most one live equalizer at a time and that
 * EqualizerService ends only a session it opened itself. tearDown ends any session a test leaves
 * open, so each test starts with none.
 */
package equalizer

import android.content.Intent
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.services.EqualizerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EqualizerSessionTest {

    @After
    fun tearDown() {
        EqualizerSession.endSession()
    }

    @Test
    fun oneEnabledEqualizerPerSessionAndANewOneAfterTheEnd() {
        assertTrue(EqualizerSession.startSession())
        val first = EqualizerHelper.equalizer
        assertTrue(first.enabled)
        // A second start while a session is open returns false and keeps the same equalizer.
        assertFalse(EqualizerSession.startSession())
        assertSame(first, EqualizerHelper.equalizer)

        EqualizerSession.endSession()
        // A released effect refuses to answer.
        assertTrue(runCatching { first.enabled }.isFailure)
        // A repeated end does not stop a later start from opening a new session with a new
        // equalizer.
        EqualizerSession.endSession()
        assertTrue(EqualizerSession.startSession())
        assertNotSame(first, EqualizerHelper.equalizer)
    }

    @Test
    fun serviceRunsInTheForegroundAndEndsOnlyTheSessionItOpened() {
        val service = Robolectric.buildService(EqualizerService::class.java, Intent(app, EqualizerService::class.java)).create()
        // 112 is this service's foreground notification id, apart from the battery service's 111.
        assertEquals(112, shadowOf(service.get()).lastForegroundNotificationId)
        service.destroy()
        // This start succeeds only because the service ended its own session; the session it opens
        // stays open for the rest of the test.
        assertTrue("the service's own session was ended", EqualizerSession.startSession())

        // The screen's session is left open when the service stops.
        val kept = Robolectric.buildService(EqualizerService::class.java).create()
        kept.destroy()
        // false shows the session opened above survived the second service's destroy.
        assertFalse(EqualizerSession.startSession())
    }
}
