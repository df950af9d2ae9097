/*
 * Holds one PromptRef per roster role, each id prefixed with "roster." and all at version 1; the
 * refs are built once when the object first loads.
 */
package link.socket.ampere.roster

/** The prompt each roster role runs on. */
object RosterPrompts {
    val PLANNER = PromptRef(id = "roster.planner", version = 1)
    val ESTIMATOR = PromptRef(id = "roster.estimator", version = 1)
    val SCOUT = PromptRef(id = "roster.scout", version = 1)
    val SCHEDULER = PromptRef(id = "roster.scheduler", version = 1)
    val INSPECTOR = PromptRef(id = "roster.inspector", version = 1)
    val COORDINATOR = PromptRef(id = "roster.coordinator", version = 1)
}
