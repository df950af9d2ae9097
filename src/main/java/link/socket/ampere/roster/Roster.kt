/*
 * Implementers supply only all(), host, verifier and resolverFor; byId and reviewerOf are derived
 * by scanning all() in order, so when several roles list the same author in reviews, the first
 * listed is the reviewer.
 */
package link.socket.ampere.roster

/**
 * The fixed platform ensemble: every role, the host, the verifier, and which role resolves
 * which probe.
 */
interface Roster {
    /** Every role. */
    fun all(): List<RoleConfig>

    /**
     * A linear scan of all(): if ids repeat, the earlier role wins, and an unknown id gives null.
     */
    fun byId(id: RoleId): RoleConfig? = all().firstOrNull { it.id == id }

    /** The host role. */
    val host: RoleId

    /** The verifier role. */
    val verifier: RoleId

    /** The role that resolves the given probe. */
    fun resolverFor(probeId: String): RoleId

    /** The role that reviews [author]'s work, or null if none does. */
    fun reviewerOf(author: RoleId): RoleId? = all().firstOrNull { author in it.reviews }?.id
}
