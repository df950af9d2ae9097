package link.socket.ampere.trace

import kotlinx.serialization.Serializable

/**
 * One phase of an arc run's timeline, by name.
 */
@Serializable
data class PropelPhase(val name: String)
