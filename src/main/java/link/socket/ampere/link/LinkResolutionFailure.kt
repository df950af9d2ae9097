package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * Why a requirement could not be resolved. Every kind but [MissingLink] names the link judged.
 */
@Serializable
sealed interface LinkResolutionFailure {

    /** No link offers [capability]. */
    @Serializable
    data class MissingLink(val capability: String) : LinkResolutionFailure

    /** The plug holds no active grant on the link. */
    @Serializable
    data class UngrantedLink(val linkId: String) : LinkResolutionFailure

    /** The link does not flow the way the requirement needs. */
    @Serializable
    data class DirectionViolation(val linkId: String, val needed: LinkDirection, val actual: LinkDirection) :
        LinkResolutionFailure

    /** The link's credential lacks [missingScopes]. */
    @Serializable
    data class ScopeViolation(val linkId: String, val missingScopes: Set<String>) : LinkResolutionFailure

    /** The link's credential has been revoked. */
    @Serializable
    data class RevokedCredential(val linkId: String) : LinkResolutionFailure

    /** This platform cannot use the link's [transport]. */
    @Serializable
    data class TransportUnsupported(val linkId: String, val transport: LinkTransport) : LinkResolutionFailure
}
