/*
 * Tests locking a register of lifecycle decisions. Locking stamps each unlocked decision with the
 * given time and principal, leaves earlier locks as they are, and returns a new register. A
 * repeated decision id, or a decision without a valid choice, makes the lock fail.
 */
package link.socket.ampere.lifecycle

import kotlinx.datetime.Instant
import link.socket.ampere.agents.domain.Principal
import link.socket.ampere.canon.CanonId
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DecisionRegisterTest {
    private val options = listOf(DecisionOption("a", "Option A"), DecisionOption("b", "Option B"))
    private val earlier = DecisionLock(Instant.fromEpochMilliseconds(1), Principal("alice"))
    private val now = Instant.fromEpochMilliseconds(2)
    private val bob = Principal("bob")

    /**
     * With the defaults, a decision has chosen "a" out of options a and b and is not locked.
     */
    private fun decision(id: String, chosen: String? = "a", lock: DecisionLock? = null, opts: List<DecisionOption> = options) =
        LifecycleDecision(DecisionId(id), "Which?", opts, chosen, lock)

    @Test
    fun lockLocksEveryOpenDecisionAndKeepsExistingLocks() {
        val register = DecisionRegister(CanonId("p"), listOf(decision("d1"), decision("d2", lock = earlier)))

        val locked = register.lock(now, bob).getOrThrow()

        assertTrue(locked.isLocked)
        assertEquals(DecisionLock(now, bob), locked[DecisionId("d1")]!!.decisionLock)
        assertEquals(earlier, locked[DecisionId("d2")]!!.decisionLock)
        // The original register is still unlocked, so lock returns a new register instead of
        // changing this one.
        assertFalse(register.isLocked)
    }

    @Test
    fun lockFailsOnADuplicateIdOrADecisionThatCannotBeLocked() {
        val duplicate = DecisionRegister(CanonId("p"), listOf(decision("d1"), decision("d1")))
        // The failure message names the repeated id, and such a register also reports itself
        // incoherent.
        assertTrue(duplicate.lock(now, bob).exceptionOrNull()!!.message!!.contains("d1 twice"))
        assertFalse(duplicate.isCoherent)

        val unchosen = DecisionRegister(CanonId("p"), listOf(decision("d1"), decision("d2", chosen = null)))
        // A decision with no chosen option cannot be locked, so the whole register fails to lock.
        assertTrue(unchosen.lock(now, bob).isFailure)
    }

    @Test
    fun aDecisionIsCoherentOnlyWithDistinctKeysAndAKnownChoice() {
        assertTrue(decision("d").isCoherent)
        assertFalse(decision("d", chosen = "z").isCoherent)
        // A repeated option key makes the decision incoherent even though "a" exists, and a choice
        // "z" outside the options also makes it incoherent and unlockable.
        assertFalse(decision("d", opts = options + options.first()).isCoherent)
        assertTrue(decision("d", chosen = "z").lock(now, bob).isFailure)
    }
}
