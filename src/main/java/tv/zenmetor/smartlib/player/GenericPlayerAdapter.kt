/*
 * Bridges an application player implementing IGenericPlayerApi to the engine's
 * PlayerAdapterHandler. Its getters read player data and fall back to fixed defaults when no
 * player is attached. attachPlayer stores the player, and a GenericPlayerApi also receives this
 * handler so its notify calls reach the session. detachPlayer undoes both. The adapter can also
 * register with the CGenericPlayerEventListener singleton for broadcast events.
 */
package tv.zenmetor.smartlib.player

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

class GenericPlayerAdapter : PlayerAdapterHandler() {
    private var iPlayer: IGenericPlayerApi? = null
    private var player: GenericPlayerApi? = null

    fun getName(): String {
        return iPlayer?.playerName ?: "Generic"
    }

    fun getVersion(): String {
        return iPlayer?.version ?: "0"
    }

    fun getBitrate(): Int {
        // -1 means no player is attached.
        return iPlayer?.currentBitrate ?: -1
    }

    fun getPosition(): Double {
        // The Long position is converted without scaling, so 1500 becomes 1500.0.
        return iPlayer?.currentPosition?.toDouble() ?: 0.0
    }

    fun getDuration(): Double {
        return iPlayer?.totalDuration?.toDouble() ?: 0.0
    }

    fun getCapabilities(): JSValue {
        val jsContext = CoreEngine.getInstance().jsContext
        val capabilities = jsContext.createJSObject()

        // Default capabilities, replaced by the player's own ones when it provides them.
        capabilities.setProperty("adTracking", jsContext.createJSBoolean(false))

        // A player map that converts to a JS object replaces the default rather than merging with
        // it, so a map without adTracking yields an object without it. A null map or a failed cast
        // keeps {adTracking: false}.
        iPlayer?.capabilities?.let { map ->
            QuickJSUtils.toJS(jsContext, map).cast(JSObject::class.java)?.let { return it }
        }

        return capabilities
    }

    fun checkPlayer(player: Any, listener: Any?): Boolean {
        // Every GenericPlayerApi is also an IGenericPlayerApi, so the cast below cannot fail when
        // this returns true.
        return player is IGenericPlayerApi || player is GenericPlayerApi
    }

    override fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        var attachSuccess = false
        if (checkPlayer(player, listener)) {
            super.attachPlayer(adapter, player, listener)
            this.iPlayer = player as IGenericPlayerApi
            if (iPlayer is GenericPlayerApi) {
                this.player = iPlayer as GenericPlayerApi
                this.player?.setPlayerAdapterHandler(this)
            }
            attachSuccess = true
        }
        return attachSuccess
    }

    override fun initSessionPlayerObjects() { // Not needed
    }

    override fun releaseSessionPlayerObjects() { // Not needed
    }

    override fun detachPlayer() {
        // The back-reference is cleared first, so later notify calls on the player log an error
        // instead of reaching this detached handler.
        this.player?.setPlayerAdapterHandler(null)
        this.player = null
        this.iPlayer = null
        super.detachPlayer()
    }

    fun attachPlayerFromSmartLibSingleton() {
        LoggerManager.getInstance().printDebugLogs(TAG, "Attaching generic player to SmartLib singleton")
        CGenericPlayerEventListener.getInstance().addPlayerAdapter(this)
    }

    fun detachPlayerFromSmartLibSingleton() {
        LoggerManager.getInstance().printDebugLogs(TAG, "Detaching generic player from SmartLib singleton")
        CGenericPlayerEventListener.getInstance().removePlayerAdapter(this)
    }

    companion object {
        private const val TAG = "BpkGenericPlayerAdapter"
    }
}
