package link.socket.ampere.roster

import kotlinx.serialization.Serializable

/**
 * The id of a roster role.
 */
@Serializable
@JvmInline
value class RoleId(val value: String)
