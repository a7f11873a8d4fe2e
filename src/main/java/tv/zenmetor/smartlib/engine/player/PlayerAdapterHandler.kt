/*
 * Keeps what links a player to the session: the JS adapter object, the player and its listener
 * while attached, plus three playback flags and the last error code. Attaching stores the three
 * objects before calling the subclass hook that sets up session objects. Detaching calls the
 * release hook before clearing them. The notify methods log through LoggerManager and set the
 * flags the session reads back, but layer switch and seek only log.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSObject
import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Links a player to the session. It keeps the JS adapter object, the player and its listener while
 * attached, and the playback state that the session reads back, which the notify methods change.
 */
abstract class PlayerAdapterHandler {
    var adapter: JSObject? = null
        private set
    var attachedPlayer: Any? = null
        private set
    var listener: Any? = null
        private set

    /**
     * The last error code that the player reported, read by the session for its stop report.
     */
    var playerErrorCode: String? = null
        private set

    /**
     * All three flags start false, and only the notify methods below change them.
     */
    private var started = false
    private var playing = false
    private var buffering = false

    /**
     * Fields are set before the hook runs so that the subclass can read them there; this base
     * version always returns true.
     */
    open fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        this.adapter = adapter
        this.attachedPlayer = player
        this.listener = listener
        initSessionPlayerObjects()
        return true
    }

    /**
     * The release hook runs while the fields still hold the player. The flags and error code are
     * not reset here.
     */
    open fun detachPlayer() {
        releaseSessionPlayerObjects()
        this.adapter = null
        this.attachedPlayer = null
        this.listener = null
    }

    abstract fun initSessionPlayerObjects()

    abstract fun releaseSessionPlayerObjects()

    fun isStarted(): Boolean {
        return started
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun isBuffering(): Boolean {
        return buffering
    }

    fun notifyPrecacheEnded() {
        log("notifyPrecacheEnded")
        buffering = true
    }

    /**
     * For example, after a precache (false, false, true) this gives (true, true, false).
     */
    fun notifyFirstImage() {
        log("notifyFirstImage")
        started = true
        playing = true
        buffering = false
    }

    fun notifyPause() {
        log("notifyPause")
        playing = false
    }

    fun notifyResume() {
        log("notifyResume")
        playing = true
    }

    fun notifyLayerSwitch(bitrate: Int) {
        log("notifyLayerSwitch bitrate=$bitrate")
    }

    fun notifyStallStart() {
        log("notifyStallStart")
        buffering = true
    }

    /**
     * Playing is taken from the argument rather than restored, so a stall that ends paused gives
     * (true, false, false).
     */
    fun notifyStallEnd(isPlaying: Boolean) {
        log("notifyStallEnd isPlaying=$isPlaying")
        buffering = false
        playing = isPlaying
    }

    fun notifySeek(start: Long, end: Long) {
        log("notifySeek start=$start end=$end")
    }

    /**
     * Passing null clears the kept code.
     */
    fun setPlayerErrorCode(playerErrorCode: String?) {
        log("setPlayerErrorCode playerErrorCode=$playerErrorCode")
        this.playerErrorCode = playerErrorCode
    }

    private fun log(message: String) {
        LoggerManager.getInstance().printDebugLogs(TAG, message)
    }

    companion object {
        private const val TAG = "BpkPlayerAdapterHandler"
    }
}
