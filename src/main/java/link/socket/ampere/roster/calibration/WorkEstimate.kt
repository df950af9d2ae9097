package link.socket.ampere.roster.calibration

import kotlinx.serialization.Serializable
import kotlin.time.Duration
import link.socket.ampere.canon.CanonId

/**
 * A work item together with its estimated category and duration.
 *
 * @property itemId The work item's canon id.
 * @property category The work's category.
 * @property duration The estimated duration of the work.
 */
@Serializable
data class WorkEstimate(
    val itemId: CanonId,
    val category: EstimateCategory,
    val duration: Duration,
)
