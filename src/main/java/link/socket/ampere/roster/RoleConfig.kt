package link.socket.ampere.roster

/**
 * One roster role: its id, display name, prompt, the tools it may use and the roles whose work it
 * reviews.
 */
data class RoleConfig(
    val id: RoleId,
    val name: String,
    val prompt: PromptRef,
    val allowedTools: Set<String>,
    val reviews: Set<RoleId> = emptySet(),
)
