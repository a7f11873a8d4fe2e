/*
 * JUnit 5 tests of GenericPlayerAdapter. They cover which players it accepts, how player-side
 * notify calls reach the adapter's flags, error-code forwarding, the details and capabilities read
 * through it, what detaching resets, and how the session listener singleton fans events out to
 * registered adapters. All attaches share one JS object from the engine's context. Log output is
 * captured to check which calls were logged, including the Implementation error line expected when
 * a player reports while not attached.
 */
package tv.zenmetor.smartlib.player

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSNull
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tv.zenmetor.smartlib.engine.CoreEngine
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GenericPlayerAdapterTest {
    /**
     * Left null, the adapter is expected to fall back to its default capabilities object.
     */
    private class TestPlayer(override val capabilities: HashMap<String, Any>? = null) : GenericPlayerApi() {
        override val playerName = "TestPlayer"
        override val version = "1.2"
        override val currentPosition = 1500L
        override val totalDuration = 60000L
        override val currentBitrate = 2000
    }

    /**
     * Shared by every attach in the class, so tests can check it is kept by identity.
     */
    private val jsAdapter = CoreEngine.getInstance().jsContext.createJSObject()

    /** Runs the block and returns what it wrote to standard output and standard error. */
    private fun logged(block: () -> Unit): String {
        // Both streams go into one buffer, so debug logs on standard output and error logs on
        // standard error are captured together. The finally block restores the originals even when
        // the block throws.
        val out = System.out
        val err = System.err
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        System.setErr(PrintStream(buffer, true))
        try {
            block()
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
        return buffer.toString()
    }

    /**
     * The attach is asserted to succeed, so each test starts from an accepted player. The listener
     * is a plain string, used only to check it is kept.
     */
    private fun attached(player: Any = TestPlayer()) = GenericPlayerAdapter().also {
        assertTrue(it.attachPlayer(jsAdapter, player, "listener"))
    }

    /**
     * The order is started, playing, buffering, matching the expected lists below.
     */
    private fun state(adapter: GenericPlayerAdapter) = listOf(adapter.isStarted(), adapter.isPlaying(), adapter.isBuffering())

    @Test
    fun attachAcceptsPlayersAndRefusesAnythingElse() {
        val player = TestPlayer()
        val adapter = attached(player)
        assertSame(jsAdapter, adapter.adapter)
        assertSame(player, adapter.attachedPlayer)
        assertEquals("listener", adapter.listener)

        val refused = GenericPlayerAdapter()
        assertFalse(refused.attachPlayer(jsAdapter, "not a player", null))
        assertNull(refused.attachedPlayer)
    }

    @Test
    fun playerEventsSetTheStateTheSessionReads() {
        val adapter = GenericPlayerAdapter()
        val player = TestPlayer()
        // A player with no adapter is expected to log an Implementation error instead of changing
        // anything.
        assertTrue(logged { player.notifyFirstImage() }.contains("Implementation error"))
        adapter.attachPlayer(jsAdapter, player, null)
        assertEquals(listOf(false, false, false), state(adapter))

        player.notifyPrecacheEnded()
        assertEquals(listOf(false, false, true), state(adapter))
        player.notifyFirstImage()
        assertEquals(listOf(true, true, false), state(adapter))
        player.notifyPause()
        assertEquals(listOf(true, false, false), state(adapter))
        player.notifyResume()
        // Playing and buffering are independent, so resuming and then stalling gives (true, true,
        // true).
        player.notifyStallStart()
        assertEquals(listOf(true, true, true), state(adapter))
        player.notifyStallEnd(false)
        assertEquals(listOf(true, false, false), state(adapter))
        // Layer switch and seek change no flags, so they are checked only through the logged
        // numbers.
        val log = logged {
            player.notifyLayerSwitch(4500)
            player.notifySeek(100, 900)
        }
        assertEquals(listOf(true, false, false), state(adapter))
        assertTrue(log.contains("4500") && log.contains("100") && log.contains("900"), log)
    }

    @Test
    fun errorCodeIsKeptOnlyOnceAttached() {
        val player = TestPlayer()
        // The early code is rejected before attach and not stored, which is why the adapter reads
        // null right after attaching.
        assertTrue(logged { player.setPlayerErrorCode("EARLY") }.contains("Implementation error"))
        val adapter = attached(player)
        assertNull(adapter.playerErrorCode)
        player.setPlayerErrorCode("E42")
        assertEquals("E42", adapter.playerErrorCode)
        player.setPlayerErrorCode(null)
        assertNull(adapter.playerErrorCode)
    }

    @Test
    fun detailsComeFromAnyAttachedPlayer() {
        // Implements only the interface, not GenericPlayerApi, to show that such players are
        // accepted as well.
        val plain = object : IGenericPlayerApi {
            override val playerName = "Plain"
            override val version = "3"
            override val currentPosition = 7L
            override val totalDuration = 90L
            override val currentBitrate = 800
        }
        val adapter = attached(plain)
        assertEquals(listOf("Plain", "3"), listOf(adapter.getName(), adapter.getVersion()))
        assertEquals(800, adapter.getBitrate())
        // Position and duration are expected back as doubles, for example 7L as 7.0, while the
        // bitrate stays the Int 800.
        assertEquals(listOf(7.0, 90.0), listOf(adapter.getPosition(), adapter.getDuration()))
    }

    @Test
    fun capabilitiesDefaultOrThePlayersMap() {
        val default = attached().getCapabilities().cast(JSObject::class.java)!!
        assertEquals(false, default.getProperty("adTracking")?.cast(JSBoolean::class.java)?.value)

        // The player's map is expected to replace the default, so adTracking is absent. The nested
        // map becomes a JS object, and the null value becomes the JSNull singleton, hence
        // assertSame.
        val map = hashMapOf<String, Any>("maxHeight" to 1080, "codec" to "h264", "drm" to mapOf("widevine" to true, "level" to null))
        val capabilities = attached(TestPlayer(map)).getCapabilities().cast(JSObject::class.java)!!
        assertNull(capabilities.getProperty("adTracking"))
        assertEquals(1080.0, capabilities.getProperty("maxHeight")?.cast(JSNumber::class.java)?.value)
        assertEquals("h264", capabilities.getProperty("codec")?.cast(JSString::class.java)?.value)
        val drm = capabilities.getProperty("drm")?.cast(JSObject::class.java)!!
        assertEquals(true, drm.getProperty("widevine")?.cast(JSBoolean::class.java)?.value)
        assertSame(JSNull, drm.getProperty("level"))
    }

    @Test
    fun detachCutsThePlayerOff() {
        val player = TestPlayer()
        val adapter = attached(player)
        adapter.detachPlayer()
        // After detaching, player events are rejected and the flags read all false. The details
        // fall back to Generic, 0, bitrate -1, and 0.0 for both position and duration.
        assertTrue(logged { player.notifyFirstImage() }.contains("Implementation error"))
        assertEquals(listOf(false, false, false), state(adapter))
        assertEquals(listOf("Generic", "0"), listOf(adapter.getName(), adapter.getVersion()))
        assertEquals(listOf(-1.0, 0.0, 0.0), listOf(adapter.getBitrate().toDouble(), adapter.getPosition(), adapter.getDuration()))
        assertEquals(listOf(null, null, null), listOf(adapter.adapter, adapter.attachedPlayer, adapter.listener))
    }

    @Test
    fun sessionEventsReachEveryRegisteredAdapter() {
        // This singleton outlives each test, so its flags are checked first, and the finally block
        // unregisters both adapters.
        val listener = CGenericPlayerEventListener.getInstance()
        assertEquals(listOf(false, false, false), listOf(listener.isStarted(), listener.isPlaying(), listener.isBuffering()))
        val first = attached()
        val last = attached()
        try {
            first.attachPlayerFromSmartLibSingleton()
            first.attachPlayerFromSmartLibSingleton()
            // The same adapter is registered twice, yet only one notifyFirstImage line is logged.
            // Splitting on the text and subtracting one counts its occurrences.
            assertEquals(1, logged { listener.onSessionStart() }.split("notifyFirstImage").size - 1)
            assertTrue(listener.isPlaying())

            last.attachPlayerFromSmartLibSingleton()
            // The listener's started flag reads false once last, whose flags are all still false,
            // is registered.
            assertFalse(listener.isStarted())
            listener.onStallStart()
            assertTrue(listener.isBuffering() && first.isBuffering())
            listener.onStallEnd(true)
            listener.onSessionPause()
            assertEquals(listOf(true, false, false), state(first))
            // Last never saw a first image, so the resume gives it playing alone: (false, true,
            // false).
            listener.onSessionResume()
            assertEquals(listOf(false, true, false), state(last))
            // One seek line per registered adapter, so two.
            assertEquals(2, logged { listener.onSeek(5, 10) }.split("notifySeek start=5 end=10").size - 1)
        } finally {
            first.detachPlayerFromSmartLibSingleton()
            last.detachPlayerFromSmartLibSingleton()
        }
        // With both adapters unregistered, the listener no longer reports playing.
        assertFalse(listener.isPlaying())
    }
}
