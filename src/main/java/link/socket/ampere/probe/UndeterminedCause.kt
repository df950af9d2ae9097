package link.socket.ampere.probe

import kotlinx.serialization.Serializable

/**
 * Why a probe could not reach a determination.
 */
@Serializable
data class UndeterminedCause(val reason: String)
