/*
 * Holds one fixed roster of six roles, each pairing an id, display name, prompt and the tool names
 * it may use. Host and verifier are taken from the coordinator and inspector ids, and resolverFor
 * sends the two named probe ids to the planner and every other id, even unknown ones, to the
 * scout. The inspector's reviews set reads planner.id and scout.id while it is being built, so
 * those two must stay declared above it, because object properties initialize in declaration
 * order.
 */
package link.socket.ampere.roster

/**
 * The fixed starter roster: six roles, hardcoded here.
 */
object BlueprintRoster : Roster {

    /** The Planner. */
    val planner = RoleConfig(
        id = RoleId("planner"),
        name = "Planner",
        prompt = RosterPrompts.PLANNER,
        allowedTools = setOf("plan_steps", "create_issues", "ask_human"),
    )

    /** The Estimator. */
    val estimator = RoleConfig(
        id = RoleId("estimator"),
        name = "Estimator",
        prompt = RosterPrompts.ESTIMATOR,
        allowedTools = setOf("knowledge_query"),
    )

    /** The Scout — web research agent. */
    val scout = RoleConfig(
        id = RoleId("scout"),
        name = "Scout",
        prompt = RosterPrompts.SCOUT,
        allowedTools = setOf(RosterTools.WEB_SEARCH, RosterTools.WEB_FETCH),
    )

    /** The Scheduler. */
    val scheduler = RoleConfig(
        id = RoleId("scheduler"),
        name = "Scheduler",
        prompt = RosterPrompts.SCHEDULER,
        allowedTools = setOf("plan_steps"),
    )

    /** The Inspector — reviews the Planner and the Scout. */
    val inspector = RoleConfig(
        id = RoleId("inspector"),
        name = "Inspector",
        prompt = RosterPrompts.INSPECTOR,
        allowedTools = emptySet(),
        reviews = setOf(planner.id, scout.id),
    )

    /** The Coordinator — can hand off to a human. */
    val coordinator = RoleConfig(
        id = RoleId("coordinator"),
        name = "Coordinator",
        prompt = RosterPrompts.COORDINATOR,
        allowedTools = setOf("ask_human"),
    )

    /**
     * Builds a new list on each call, in declaration order. Host, verifier and resolverFor name
     * roles from this list, so a role dropped here would still be returned by them.
     */
    override fun all(): List<RoleConfig> = listOf(
        planner,
        estimator,
        scout,
        scheduler,
        inspector,
        coordinator,
    )

    /** Coordinator is the host. */
    override val host: RoleId
        get() = coordinator.id

    /** Inspector is the verifier. */
    override val verifier: RoleId
        get() = inspector.id

    /**
     * Gate→role mapping. Sequence and safety gates are resolved by the
     * Planner; everything else goes to the Scout.
     */
    override fun resolverFor(probeId: String): RoleId =
        when (probeId) {
            "ampere.sequence", "ampere.safety" -> planner.id
            else -> scout.id
        }
}
