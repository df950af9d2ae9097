package link.socket.ampere.standup

import kotlinx.serialization.Serializable

/**
 * Why a standup failed.
 */
@Serializable
data class StandupFailure(val reason: String)
