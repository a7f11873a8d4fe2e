package tv.zenmetor.smartlib.player

/**
 * This class provides an interface to define the needed fields to attach a player to your SmartLib Session.
 * All the members of this interface, except the optional capabilities, must be implemented in your class.
 */
interface IGenericPlayerApi {
    /**
     * Gets the name of the player.
     *
     * @return the name of the player
     */
    val playerName: String

    /**
     * Gets the version of the player.
     *
     * @return the version of the player
     */
    val version: String

    /**
     * Gets the current position of the player.
     *
     * @return the current position of the player
     */
    val currentPosition: Long

    /**
     * Gets the total duration of the content being played.
     *
     * @return the total duration of the content
     */
    val totalDuration: Long

    /**
     * Gets the current rendition bitrate of the player.
     *
     * @return the bitrate
     */
    val currentBitrate: Int

    /**
     * Optional player capabilities, passed to the SmartLib engine.
     *
     * @return map of capability keys to values, or null
     */
    val capabilities: HashMap<String, Any>?
        get() = null
}
