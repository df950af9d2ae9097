package link.socket.ampere.canon

import kotlinx.serialization.Serializable

/**
 * The id of a project or work item in the canon.
 */
@Serializable
@JvmInline
value class CanonId(val value: String)
