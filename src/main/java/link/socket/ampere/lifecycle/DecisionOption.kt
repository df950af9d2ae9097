package link.socket.ampere.lifecycle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One candidate choice in a decision prompt.
 *
 * - [key] is the identifier of this option.
 * - [summary] is the human-readable text describing this option.
 */
@Serializable
@SerialName("lifecycle.decision_option")
public data class DecisionOption(
    public val key: String,
    public val summary: String,
)
