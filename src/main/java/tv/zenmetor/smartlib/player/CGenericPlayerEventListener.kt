/*
 * Keeps one shared list of player adapters and relays session events to them. Each on* method
 * calls the matching notify method on every registered adapter, in the order they were added. The
 * isPlaying, isBuffering and isStarted queries ask only the most recently added adapter. All
 * access holds a lock on the list, so registration and event delivery from different threads never
 * interleave.
 */
package tv.zenmetor.smartlib.player

internal open class CGenericPlayerEventListener {
    private val playerAdapters = ArrayList<GenericPlayerAdapter>()

    /**
     * Duplicates are ignored, so an adapter receives each event once and keeps the position of its
     * first add.
     */
    fun addPlayerAdapter(playerAdapter: GenericPlayerAdapter) = synchronized(playerAdapters) {
        if (!playerAdapters.contains(playerAdapter)) {
            playerAdapters.add(playerAdapter)
        }
    }
    
    fun removePlayerAdapter(playerAdapter: GenericPlayerAdapter) {
        synchronized(playerAdapters) {
            playerAdapters.remove(playerAdapter)
        }
    }

    fun isPlaying(): Boolean {
        return synchronized(playerAdapters) {
            // Returns false when the list is empty; with adapters A then B registered, only B is
            // asked.
            if (playerAdapters.size > 0) playerAdapters.last().isPlaying() else false
        }
    }

    fun isBuffering(): Boolean {
        return synchronized(playerAdapters) {
            if (playerAdapters.size > 0) playerAdapters.last().isBuffering() else false
        }
    }

    fun isStarted(): Boolean {
        return synchronized(playerAdapters) {
            if (playerAdapters.size > 0) playerAdapters.last().isStarted() else false
        }
    }

    fun onSessionStart() = synchronized(playerAdapters) {
        // Each adapter is notified inside the lock, so an add or remove from another thread waits
        // until the whole loop finishes.
        for (adapter in playerAdapters) {
            adapter.notifyFirstImage()
        }
    }

    fun onSeek(begin: Long, end: Long) = synchronized(playerAdapters) {
        for (adapter in playerAdapters) {
            adapter.notifySeek(begin, end)
        }
    }

    fun onStallStart() = synchronized(playerAdapters) {
        for (adapter in playerAdapters) {
            adapter.notifyStallStart()
        }
    }

    fun onStallEnd(playing: Boolean) = synchronized(playerAdapters) {
        for (adapter in playerAdapters) {
            adapter.notifyStallEnd(playing)
        }
    }

    fun onLayerSwitch(bitrate: Int) = synchronized(playerAdapters) {
        for (adapter in playerAdapters) {
            adapter.notifyLayerSwitch(bitrate)
        }
    }

    fun onSessionPause() = synchronized(playerAdapters) {
        for (adapter in playerAdapters) {
            adapter.notifyPause()
        }
    }

    fun onSessionResume() = synchronized(playerAdapters){
        for (adapter in playerAdapters) {
            adapter.notifyResume()
        }
    }

    companion object {
        private val instance = CGenericPlayerEventListener()

        @JvmStatic
        @Synchronized
        fun getInstance(): CGenericPlayerEventListener {
            return instance
        }
    }
}
