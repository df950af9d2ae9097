/*
 * Lists the three ways a gate can end, and each one is serialized under its lowercase name.
 */
package link.socket.ampere.lifecycle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outcome of a gate: passed, rejected, or withdrawn.
 *
 * Wire form is lowercase — `"passed"`, `"rejected"`, `"withdrawn"`.
 */
@Serializable
public enum class GateOutcome {
    @SerialName("passed")
    PASSED,

    @SerialName("rejected")
    REJECTED,

    @SerialName("withdrawn")
    WITHDRAWN,
}
