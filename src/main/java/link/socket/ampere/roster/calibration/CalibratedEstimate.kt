package link.socket.ampere.roster.calibration

import kotlinx.serialization.Serializable
import kotlin.time.Duration

/**
 * One item's work estimate with the multiplier from its [Calibration] applied.
 */
@Serializable
data class CalibratedEstimate(
    val estimate: WorkEstimate,
    val calibration: Calibration,
) {
    /** The id of the estimated item. */
    val itemId get() = estimate.itemId

    /** The estimate's duration scaled by the calibration multiplier. */
    val duration: Duration get() = estimate.duration * calibration.multiplier
}
