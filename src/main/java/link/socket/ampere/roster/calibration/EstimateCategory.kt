package link.socket.ampere.roster.calibration

import kotlinx.serialization.Serializable

/**
 * The kind of work an estimate is for.
 */
@Serializable
enum class EstimateCategory { PLANNING, RESEARCH, EXECUTION }
