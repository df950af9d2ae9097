/*
 * Checks a plug's declared connections against the stored links and grants, and records grants and
 * revocations, publishing an event for each outcome. Every public method follows the same order:
 * read from or write to the LinkStore first, then build a LinkEvent and publish it through the
 * optional event API. Any store or publish error is returned straight away as a failed Result.
 * Resolution decisions come only from LinkResolutionGate. This class turns each verdict into an
 * event and, for a full manifest, into a map of bindings or a single combined failure.
 */
package link.socket.ampere.link

import kotlinx.datetime.Clock
import link.socket.ampere.agents.domain.event.EventSource
import link.socket.ampere.agents.domain.event.LinkEvent
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.agents.events.utils.generateUUID
import link.socket.ampere.plug.PlugManifest

/**
 * Resolves a Plug's required connectivity ([link.socket.ampere.plug.PlugManifest.requiredLinks])
 * against the links and grants held in [LinkStore], built on top of the pure
 * [LinkResolutionGate].
 *
 * Every grant, revocation and resolution outcome is published as a typed
 * [LinkEvent] through the optional [AgentEventApi]; when no API is supplied,
 * publishing is skipped and the operation still succeeds.
 */
class LinkResolutionService(
    private val linkStore: LinkStore,
    private val platform: PlatformTarget,
    private val eventApi: AgentEventApi? = null,
    private val clock: Clock = Clock.System,
) {

    /**
     * Resolves every requirement in [manifest] against [linkStore], emits a
     * typed event per resolution outcome, and returns the name→link binding
     * for the resolved requirements.
     *
     * Failures of optional requirements are tolerated; any other failed
     * requirement fails the whole resolution — the returned [Result] is a
     * failure carrying [LinkResolutionException].
     */
    suspend fun resolve(
        plugId: String,
        manifest: PlugManifest,
        agentId: String? = null,
    ): Result<ResolvedLinks> {
        // Links and grants are read once, and every requirement is judged against that same
        // snapshot. If either read fails, its error is returned as is, before any event is
        // published.
        val links = linkStore.list().getOrElse { return Result.failure(it) }
        val grants = linkStore.grantsForPlug(plugId).getOrElse { return Result.failure(it) }

        // Each requirement gets its own verdict, so one failure does not stop the rest. A manifest
        // with no required links leads to empty bindings and success.
        val resolutions = manifest.requiredLinks.map { requirement ->
            LinkResolutionGate.resolve(
                requirement = requirement,
                links = links,
                grants = grants,
                platform = platform,
            )
        }

        // Optional failures are left out of the failure list, so they cannot fail the batch. They
        // still reach the loop below and are published as failure events.
        val failures = resolutions.filterIsInstance<LinkResolution.Failed>()
            .filterNot { it.requirement.optional }
        // Every outcome is announced before the failure check, so events go out even when the
        // batch fails. If a publish fails partway through, the method returns that error, and the
        // events already sent stay published.
        for (resolution in resolutions) {
            announce(plugId, resolution, agentId).getOrElse { return Result.failure(it) }
        }

        // For example, with three requirements where one optional and one required requirement
        // fail, the exception carries only the required one's failure.
        if (failures.isNotEmpty()) {
            return Result.failure(
                LinkResolutionException(failures.map { it.failure })
            )
        }

        // Only Resolved outcomes become bindings, keyed by requirement name. Skipped and tolerated
        // failed requirements are left out. If two requirements share a name, associate keeps the
        // later one.
        return Result.success(
            ResolvedLinks(
                plugId = plugId,
                bindings = resolutions.filterIsInstance<LinkResolution.Resolved>()
                    .associate { it.requirement.name to it.link },
            )
        )
    }

    /**
     * Resolves a single [requirement] for [plugId]. Same [LinkResolutionGate]
     * verdict and same event emission as [resolve], but returns the single
     * [LinkResolution] rather than an all-or-nothing batch — the caller
     * decides what a [LinkResolution.Failed] means.
     */
    suspend fun resolveOne(
        plugId: String,
        requirement: LinkRequirement,
        agentId: String? = null,
    ): Result<LinkResolution> {
        // This uses the same snapshot and the same early return on store errors as the batch path,
        // but with no optional filtering. A Failed verdict is still returned as a success.
        val links = linkStore.list().getOrElse { return Result.failure(it) }
        val grants = linkStore.grantsForPlug(plugId).getOrElse { return Result.failure(it) }
        val resolution = LinkResolutionGate.resolve(
            requirement = requirement,
            links = links,
            grants = grants,
            platform = platform,
        )
        announce(plugId, resolution, agentId).getOrElse { return Result.failure(it) }
        return Result.success(resolution)
    }

    /**
     * Grants [plugId] access to [linkId]. Emits [LinkEvent.LinkGranted] only
     * once [LinkStore.grant] has actually succeeded — an unknown link or a
     * store failure fails the returned [Result] without emitting anything.
     */
    suspend fun grant(plugId: String, linkId: String, agentId: String? = null): Result<Unit> {
        // get yields a Result of a nullable link. A store error is passed through, and a missing
        // link becomes UnknownLinkException before anything is written.
        val link = linkStore.get(linkId).getOrElse { return Result.failure(it) }
            ?: return Result.failure(UnknownLinkException(linkId))
        val now = clock.now()
        // The grant is written before the event is built. If publishing then fails, the stored
        // grant remains even though this method reports failure.
        linkStore.grant(plugId, linkId, now).getOrElse { return Result.failure(it) }

        val event = LinkEvent.LinkGranted(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = sourceFor(agentId),
            linkId = linkId,
            grantedPlugId = plugId,
            transport = link.transport,
        )
        publish(event).getOrElse { return Result.failure(it) }
        return Result.success(Unit)
    }

    /**
     * Revokes [linkId] itself for every Plug that held a grant. Returns the
     * plug ids the revocation affected and emits one [LinkEvent.LinkRevoked]
     * (scope [RevocationScope.LINK]) with all of them.
     */
    suspend fun revokeLink(linkId: String, agentId: String? = null): Result<List<String>> {
        // One instant is used both for the store's revocation time and for the event timestamp, so
        // the two always match.
        val now = clock.now()
        // The store reports which plugs lost access. That list is both returned and placed in the
        // event, so it can be empty if no plug held a grant.
        val revokedPlugIds = linkStore.revokeLink(linkId, now).getOrElse { return Result.failure(it) }

        val event = LinkEvent.LinkRevoked(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = now,
            source = sourceFor(agentId),
            linkId = linkId,
            scope = RevocationScope.LINK,
            revokedPlugIds = revokedPlugIds,
        )
        publish(event).getOrElse { return Result.failure(it) }
        return Result.success(revokedPlugIds)
    }

    /**
     * Revokes one Plug's grant on one Link ([RevocationScope.PLUG_GRANT]).
     */
    suspend fun revokeGrant(plugId: String, linkId: String, agentId: String? = null): Result<Unit> {
        val now = clock.now()
        // The event names only this plug, whatever the store changed.
        linkStore.revokeGrant(plugId, linkId, now).getOrElse { return Result.failure(it) }

        val event = LinkEvent.LinkRevoked(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = now,
            source = sourceFor(agentId),
            linkId = linkId,
            scope = RevocationScope.PLUG_GRANT,
            revokedPlugIds = listOf(plugId),
        )
        publish(event).getOrElse { return Result.failure(it) }
        return Result.success(Unit)
    }

    /**
     * Turns a verdict into its event. Skipped outcomes publish nothing and always succeed.
     */
    private suspend fun announce(
        plugId: String,
        resolution: LinkResolution,
        agentId: String?,
    ): Result<Unit> = when (resolution) {
        is LinkResolution.Resolved -> emitResolved(plugId, resolution, agentId)
        is LinkResolution.Failed -> emitFailed(plugId, resolution, agentId)
        is LinkResolution.Skipped -> Result.success(Unit)
    }

    private suspend fun emitResolved(
        plugId: String,
        resolution: LinkResolution.Resolved,
        agentId: String?,
    ): Result<Unit> {
        val event = LinkEvent.LinkResolved(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = sourceFor(agentId),
            linkId = resolution.link.id,
            plugId = plugId,
            capability = resolution.requirement.name,
            transport = resolution.link.transport,
        )
        return publish(event)
    }

    private suspend fun emitFailed(
        plugId: String,
        resolution: LinkResolution.Failed,
        agentId: String?,
    ): Result<Unit> {
        val event = LinkEvent.LinkResolutionFailed(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = sourceFor(agentId),
            linkId = linkIdOf(resolution.failure),
            plugId = plugId,
            reason = resolution.failure,
        )
        return publish(event)
    }

    private suspend fun publish(event: LinkEvent): Result<Unit> {
        // With no event API, publishing succeeds without doing anything, so store writes and
        // resolutions still complete.
        val api = eventApi ?: return Result.success(Unit)
        // The API's success value is dropped, and only whether publishing succeeded is returned.
        return api.publish(event).map { }
    }

    private fun sourceFor(agentId: String?): EventSource {
        // A null agentId credits the action to a human rather than an agent.
        return if (agentId != null) EventSource.Agent(agentId) else EventSource.Human
    }

    /**
     * A MissingLink failure has no link id, so the event gets the NO_LINK marker instead. Every
     * other failure kind carries its own link id. Because the when is exhaustive, a new failure
     * subtype needs a branch here.
     */
    private fun linkIdOf(failure: LinkResolutionFailure): String = when (failure) {
        is LinkResolutionFailure.MissingLink -> LinkEvent.LinkResolutionFailed.NO_LINK
        is LinkResolutionFailure.UngrantedLink -> failure.linkId
        is LinkResolutionFailure.DirectionViolation -> failure.linkId
        is LinkResolutionFailure.ScopeViolation -> failure.linkId
        is LinkResolutionFailure.RevokedCredential -> failure.linkId
        is LinkResolutionFailure.TransportUnsupported -> failure.linkId
    }

    private companion object {
        /**
         * Prefix passed to generateUUID for the id of every event this class publishes.
         */
        const val EVENT_ID_PREFIX = "link"
    }
}
