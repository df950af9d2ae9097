package link.socket.ampere.lifecycle

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * Opaque identifier of a decision, wrapping a plain [String].
 */
@Serializable
@JvmInline
value class DecisionId(val value: String)
