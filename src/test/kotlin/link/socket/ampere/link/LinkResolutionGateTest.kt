/*
 * Table-driven test of the link resolution gate, which resolves one requirement against the
 * available links, the set of granted link ids and the current platform. Each case breaks one rule
 * and expects that rule's verdict. One case breaks two rules and checks which one is reported.
 */
package link.socket.ampere.link

import link.socket.ampere.link.LinkResolutionFailure.DirectionViolation
import link.socket.ampere.link.LinkResolutionFailure.MissingLink
import link.socket.ampere.link.LinkResolutionFailure.RevokedCredential
import link.socket.ampere.link.LinkResolutionFailure.ScopeViolation
import link.socket.ampere.link.LinkResolutionFailure.TransportUnsupported
import link.socket.ampere.link.LinkResolutionFailure.UngrantedLink
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LinkResolutionGateTest {
    /**
     * The baseline link meets need: capability cal, HTTPS, outbound, with read scope. Each case
     * changes one property through copy.
     */
    private val link = Link("l1", "cal", LinkTransport.HTTPS, LinkDirection.OUTBOUND, setOf("read"))
    private val need = LinkRequirement("cal", scopes = setOf("read"))

    private fun failed(requirement: LinkRequirement, failure: LinkResolutionFailure) =
        LinkResolution.Failed(requirement, failure)

    @Test
    fun `each rule gives its verdict`() {
        val other = link.copy(id = "l0")
        val needWrite = need.copy(scopes = setOf("read", "write"))
        // This requirement is limited to JVM, while every case runs on ANDROID, so it is skipped
        // rather than failed.
        val needJvm = need.copy(platforms = setOf(PlatformTarget.JVM))
        // In order: a platform mismatch is skipped; no link with the capability; a link not
        // granted; a revoked credential, reported before the STDIO transport on the same link;
        // STDIO alone is unsupported; an inbound link for an outbound need; only the missing write
        // scope is listed; ungranted l0 listed first is passed over for l1; and a revoked l0,
        // though granted, still leaves l1 resolved.
        val cases: List<Triple<LinkRequirement, Pair<List<Link>, Set<String>>, LinkResolution>> = listOf(
            Triple(needJvm, listOf(link) to setOf("l1"), LinkResolution.Skipped(needJvm)),
            Triple(need, listOf(link.copy(capability = "mail")) to setOf("l1"), failed(need, MissingLink("cal"))),
            Triple(need, listOf(link) to emptySet(), failed(need, UngrantedLink("l1"))),
            Triple(need, listOf(link.copy(credentialRevoked = true, transport = LinkTransport.STDIO)) to setOf("l1"),
                failed(need, RevokedCredential("l1"))),
            Triple(need, listOf(link.copy(transport = LinkTransport.STDIO)) to setOf("l1"),
                failed(need, TransportUnsupported("l1", LinkTransport.STDIO))),
            Triple(need, listOf(link.copy(direction = LinkDirection.INBOUND)) to setOf("l1"),
                failed(need, DirectionViolation("l1", LinkDirection.OUTBOUND, LinkDirection.INBOUND))),
            Triple(needWrite, listOf(link) to setOf("l1"), failed(needWrite, ScopeViolation("l1", setOf("write")))),
            Triple(need, listOf(other, link) to setOf("l1"), LinkResolution.Resolved(need, link)),
            Triple(need, listOf(other.copy(credentialRevoked = true), link) to setOf("l0", "l1"),
                LinkResolution.Resolved(need, link)),
        )
        for ((requirement, state, expected) in cases) {
            val (links, grants) = state
            // Every case is resolved for ANDROID, the platform these verdicts assume.
            assertEquals(expected, LinkResolutionGate.resolve(requirement, links, grants, PlatformTarget.ANDROID))
        }
    }
}
