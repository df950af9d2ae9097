package link.socket.ampere.room

import kotlinx.serialization.Serializable
import link.socket.ampere.canon.CanonId
import link.socket.ampere.lifecycle.GateOutcome
import link.socket.ampere.probe.safety.HazardCategory

/**
 * What a room thread is about.
 */
@Serializable
sealed interface ThreadSubject {

    /** The room's general conversation. */
    @Serializable
    data object General : ThreadSubject

    /** One milestone of the project's work graph. */
    @Serializable
    data class Milestone(val milestoneId: CanonId) : ThreadSubject

    /** A gate's [kind] of verdict on [subjectId]. */
    @Serializable
    data class Verdict(val kind: GateOutcome, val subjectId: String) : ThreadSubject

    /** A hazard of [category] found on [subjectId]. */
    @Serializable
    data class Hazard(val category: HazardCategory, val subjectId: String) : ThreadSubject
}
