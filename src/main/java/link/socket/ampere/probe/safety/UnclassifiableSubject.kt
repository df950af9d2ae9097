package link.socket.ampere.probe.safety

import link.socket.ampere.probe.UndeterminedCause

/**
 * The classifier could not decide the hazards of [subject], for [cause].
 */
class UnclassifiableSubject(
    val subject: HazardSubject,
    cause: UndeterminedCause,
    message: String,
) : Exception(message) {
    /** Why no determination was reached. */
    val undeterminedCause: UndeterminedCause = cause
}
