package link.socket.ampere.probe.safety

import kotlinx.serialization.Serializable

/**
 * What a hazard finding is about.
 */
@Serializable
sealed interface HazardSubject {
    /** A task, and optionally the line of its material context the hazard rests on. */
    @Serializable
    data class Task(val taskId: String, val line: LineRef?) : HazardSubject
}
