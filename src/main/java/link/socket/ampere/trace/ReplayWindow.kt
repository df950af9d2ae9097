package link.socket.ampere.trace

import kotlinx.serialization.Serializable

/**
 * The stretch of events a trace replays.
 */
@Serializable
sealed interface ReplayWindow {
    /** One arc run's events. */
    @Serializable
    data class ArcRun(val runId: String) : ReplayWindow
}
