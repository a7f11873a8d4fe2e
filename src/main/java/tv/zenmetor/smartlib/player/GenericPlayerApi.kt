package tv.zenmetor.smartlib.player

import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

/**
 * This abstract class provides a simplified API to notify your SmartLib Session about your player events.
 * This class just acts as a wrapper for the PlayerAdapterHandler class.
 */
abstract class GenericPlayerApi : IGenericPlayerApi {
    /**
     * Set by GenericPlayerAdapter.attachPlayer and reset to null by detachPlayer. While it is
     * null, every notify method below and setPlayerErrorCode forward nothing and only log an
     * error, so the event is lost.
     */
    private var playerAdapterHandler: PlayerAdapterHandler? = null

    /**
     * Passing null cuts the link to the handler. Later notifications are then logged as
     * implementation errors until a handler is set again.
     */
    fun setPlayerAdapterHandler(playerAdapterHandler: PlayerAdapterHandler?) {
        this.playerAdapterHandler = playerAdapterHandler
    }

    /**
     * Notifies that the player starts buffering chunks.
     */
    fun notifyPrecacheEnded() {
        // This fallback applies only when no handler is attached. The call is not retried or
        // queued, so an event sent before attachPlayer never reaches the session.
        playerAdapterHandler?.notifyPrecacheEnded()
            ?: LoggerManager.getInstance().printErrorLogs(
                TAG,
                "Implementation error: session.attachPlayer should be called prior to onPrecachedEnded event. This event is called when the player starts buffering chunks."
            )
    }

    /**
     * Notifies that the first image is displayed.
     */
    fun notifyFirstImage() {
        playerAdapterHandler?.notifyFirstImage() ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyFirstImage. This event is called when the first image is displayed."
        )
    }

    /**
     * Notifies that the user paused its session.
     */
    fun notifyPause() {
        playerAdapterHandler?.notifyPause() ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyPause."
        )
    }

    /**
     * Notifies a resume of the session by the user.
     */
    fun notifyResume() {
        playerAdapterHandler?.notifyResume() ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyResume."
        )
    }

    /**
     * Notifies a representation layer switch.
     *
     * @param bitrate The bitrate of the new layer
     */
    fun notifyLayerSwitch(bitrate: Int) {
        playerAdapterHandler?.notifyLayerSwitch(bitrate) ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyLayerSwitch."
        )
    }

    /**
     * Notifies a playback stall.
     */
    fun notifyStallStart() {
        playerAdapterHandler?.notifyStallStart() ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyStallStart."
        )
    }

    /**
     * Notifies the end of a playback stall.
     *
     * @param isPlaying If the player is in a playing state
     */
    fun notifyStallEnd(isPlaying: Boolean) {
        playerAdapterHandler?.notifyStallEnd(isPlaying) ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifyStallEnd."
        )
    }

    /**
     * Notifies a playback seek.
     *
     * @param start Player position before seek
     * @param end Player position after seek
     */
    fun notifySeek(start: Long, end: Long) {
        playerAdapterHandler?.notifySeek(start, end) ?: LoggerManager.getInstance().printErrorLogs(
            TAG,
            "Implementation error: session.attachPlayer(...) should be called prior to notifySeek."
        )
    }

    /**
     * Set the current player error code as a string.
     * This has to be called before the stopStreamingSession() call after any error has occurred
     * @param playerErrorCode The player error code.
     */
    fun setPlayerErrorCode(playerErrorCode: String?) {
        // A null code is forwarded to the handler as it is. Without an attached handler the code
        // is not stored, so the later stopStreamingSession call cannot report it.
        playerAdapterHandler?.setPlayerErrorCode(playerErrorCode) ?: LoggerManager.getInstance()
            .printErrorLogs(
                TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to setPlayerErrorCode. This has to be called before stopStreamingSession when the player error code as a string."
            )
    }

    /**
     * The tag marks the error logs coming from this wrapper, which keeps them apart from those of
     * GenericPlayerAdapter.
     */
    companion object {
        private const val TAG = "BpkGenericPlayerApi"
    }
}
