package link.socket.ampere.agents.events.utils

import java.util.UUID

/** A new random id, led by "[prefix]-" when a prefix is given. */
fun generateUUID(prefix: String? = null): String {
    val uuid = UUID.randomUUID().toString()
    return if (prefix == null) uuid else "$prefix-$uuid"
}
