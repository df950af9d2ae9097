/*
 * The agent definitions the app knows; bundled ones ship with the app and build their AI
 * configuration on demand.
 */
package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.configuration.AIConfiguration

/**
 * An agent: its name, what it does, the AI configuration it runs on and its system prompt.
 */
sealed class AgentDefinition(
    val name: String,
    val description: String,
    val aiConfiguration: () -> AIConfiguration,
    val promptConfiguration: String,
) {
    /** An agent that ships with the app. */
    open class Bundled(
        name: String,
        description: String,
        aiConfiguration: () -> AIConfiguration,
        promptConfiguration: String,
    ) : AgentDefinition(name, description, aiConfiguration, promptConfiguration)
}
