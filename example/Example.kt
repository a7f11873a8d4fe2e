/*
 * Walks one ExamplePlayer through attaching, a few playback events and detaching, and prints what
 * a GenericPlayerAdapter reports after each step. The adapter gets a fresh JS object from the
 * engine's single context. It is attached to the player and then registered with the session
 * listener singleton, so the session pause reaches it too. Player events are sent through the
 * player, not the adapter. Teardown unregisters before detaching, the reverse of setup.
 */
package tv.zenmetor.smartlib.example

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.player.CGenericPlayerEventListener
import tv.zenmetor.smartlib.player.GenericPlayerAdapter
import tv.zenmetor.smartlib.player.GenericPlayerApi

/** The app's player, reporting its own details and events. */
class ExamplePlayer : GenericPlayerApi() {
    override val playerName = "ExamplePlayer"
    override val version = "2.1"
    override val currentPosition = 12000L
    override val totalDuration = 600000L
    override val currentBitrate = 3500000
    /**
     * The tests expect the adapter's capabilities to hold only the player's own entries, so
     * adTracking prints true and 1080 comes back as 1080.0.
     */
    override val capabilities = hashMapOf<String, Any>("adTracking" to true, "maxHeight" to 1080)
}

fun main() {
    val adapter = GenericPlayerAdapter()
    val player = ExamplePlayer()
    val jsAdapter = CoreEngine.getInstance().jsContext.createJSObject()
    fun state() = "started=${adapter.isStarted()} playing=${adapter.isPlaying()} buffering=${adapter.isBuffering()}"

    println("attach ExamplePlayer: ${adapter.attachPlayer(jsAdapter, player, null)}")
    adapter.attachPlayerFromSmartLibSingleton()
    // Precache alone only sets buffering, so this prints started=false playing=false
    // buffering=true.
    player.notifyPrecacheEnded()
    println("after precache: ${state()}")
    player.notifyFirstImage()
    player.notifyLayerSwitch(5000000)
    println("after first image: ${state()}")
    // The tests expect a session pause to clear only playing, leaving started=true playing=false
    // buffering=false.
    CGenericPlayerEventListener.getInstance().onSessionPause()
    println("after session pause: ${state()}")

    println("details: ${adapter.getName()} ${adapter.getVersion()} bitrate=${adapter.getBitrate()} " +
        "position=${adapter.getPosition()} duration=${adapter.getDuration()}")
    val capabilities = adapter.getCapabilities().cast(JSObject::class.java)!!
    println("capabilities: adTracking=${capabilities.getProperty("adTracking")?.cast(JSBoolean::class.java)?.value} " +
        "maxHeight=${capabilities.getProperty("maxHeight")?.cast(JSNumber::class.java)?.value}")
    player.setPlayerErrorCode("NETWORK_ERROR")
    println("error code kept: ${adapter.playerErrorCode}")

    // A fresh adapter refuses a String as its player, so this prints false.
    println("attach a String: ${GenericPlayerAdapter().attachPlayer(jsAdapter, "not a player", null)}")

    adapter.detachPlayerFromSmartLibSingleton()
    adapter.detachPlayer()
    player.notifyResume()
    // The tests expect that after detaching, the resume is rejected, all flags read false, and the
    // details fall back to Generic, 0 and bitrate -1.
    println("after detach: ${state()}, ${adapter.getName()} ${adapter.getVersion()} bitrate=${adapter.getBitrate()}")
}
