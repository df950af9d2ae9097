/*
 * Checks that BlueprintRoster, read through the Roster interface, names the expected host,
 * verifier, topic resolvers, reviewers and role display names.
 */
package link.socket.ampere.roster

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BlueprintRosterTest {
    @Test
    fun rolesForHostingVerifyingResolvingAndReviewing() {
        val roster: Roster = BlueprintRoster
        assertEquals(RoleId("coordinator"), roster.host)
        assertEquals(RoleId("inspector"), roster.verifier)
        assertEquals(RoleId("planner"), roster.resolverFor("ampere.safety"))
        // A topic other than "ampere.safety" resolves to scout rather than planner.
        assertEquals(RoleId("scout"), roster.resolverFor("anything.else"))
        assertEquals(RoleId("inspector"), roster.reviewerOf(RoleId("scout")))
        // Some roles have no reviewer, and the lookup returns null for them instead of a default.
        assertNull(roster.reviewerOf(RoleId("scheduler")))
        assertEquals("Planner", roster.byId(RoleId("planner"))!!.name)
    }
}
