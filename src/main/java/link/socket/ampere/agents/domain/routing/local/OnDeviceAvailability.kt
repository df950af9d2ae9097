package link.socket.ampere.agents.domain.routing.local

/**
 * Platform availability signal for an on-device provider.
 */
sealed interface OnDeviceAvailability {

    /** Availability is not known yet. */
    data object Unknown : OnDeviceAvailability

    /**
     * Provider is ready to accept inference calls.
     *
     * @property modelId Platform-reported model identifier. Null when unknown.
     * @property maxContextTokens Optional upper bound on context for a single
     *   call. Null when none is reported.
     */
    data class Available(
        val modelId: String? = null,
        val maxContextTokens: Int? = null,
    ) : OnDeviceAvailability

    /**
     * Provider exists but is not usable right now.
     *
     * @property reason Human-presentable reason, if any.
     */
    data class Unavailable(
        val reason: String? = null,
    ) : OnDeviceAvailability
}
