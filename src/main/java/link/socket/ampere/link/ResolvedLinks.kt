package link.socket.ampere.link

/**
 * The links bound for [plugId], keyed by requirement name.
 */
data class ResolvedLinks(
    val plugId: String,
    val bindings: Map<String, Link>,
)
