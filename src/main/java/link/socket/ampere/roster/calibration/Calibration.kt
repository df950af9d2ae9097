package link.socket.ampere.roster.calibration

import kotlinx.serialization.Serializable

/**
 * How estimates are corrected: a duration is scaled by [multiplier].
 */
@Serializable
data class Calibration(val multiplier: Double)
