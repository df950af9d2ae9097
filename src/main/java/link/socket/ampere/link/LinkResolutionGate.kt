/*
 * The pure rule that judges one requirement against the links and the plug's grants. Checks run in
 * a fixed order, so a link that breaks several rules reports the first: grant, credential,
 * transport, direction, scopes. A granted link that passes them all is preferred to one that fails.
 */
package link.socket.ampere.link

/**
 * Decides, with no IO, which link serves a requirement or why none can.
 */
object LinkResolutionGate {

    /**
     * Judges [requirement] on [platform] against [links] and the ids of the links the plug holds
     * an active grant on ([grants]).
     */
    fun resolve(
        requirement: LinkRequirement,
        links: List<Link>,
        grants: Set<String>,
        platform: PlatformTarget,
    ): LinkResolution {
        if (requirement.platforms.isNotEmpty() && platform !in requirement.platforms) {
            return LinkResolution.Skipped(requirement)
        }
        val offered = links.filter { it.capability == requirement.name }
        if (offered.isEmpty()) {
            return LinkResolution.Failed(requirement, LinkResolutionFailure.MissingLink(requirement.name))
        }
        val granted = offered.filter { it.id in grants }
        if (granted.isEmpty()) {
            return LinkResolution.Failed(requirement, LinkResolutionFailure.UngrantedLink(offered.first().id))
        }
        val verdicts = granted.map { judge(requirement, it, platform) }
        return verdicts.firstOrNull { it is LinkResolution.Resolved } ?: verdicts.first()
    }

    /** The verdict on one granted [link]: the first check it fails, else Resolved. */
    private fun judge(requirement: LinkRequirement, link: Link, platform: PlatformTarget): LinkResolution {
        val missingScopes = requirement.scopes - link.scopes
        val failure = when {
            link.credentialRevoked -> LinkResolutionFailure.RevokedCredential(link.id)
            link.transport !in platform.transports ->
                LinkResolutionFailure.TransportUnsupported(link.id, link.transport)
            !link.direction.covers(requirement.direction) ->
                LinkResolutionFailure.DirectionViolation(link.id, requirement.direction, link.direction)
            missingScopes.isNotEmpty() -> LinkResolutionFailure.ScopeViolation(link.id, missingScopes)
            else -> return LinkResolution.Resolved(requirement, link)
        }
        return LinkResolution.Failed(requirement, failure)
    }
}
