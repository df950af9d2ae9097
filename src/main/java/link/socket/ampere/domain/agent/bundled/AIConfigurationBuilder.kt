/*
 * Builds an agent's AI configuration from a primary model and its backups.
 */
package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.configuration.AIConfiguration
import link.socket.ampere.domain.ai.model.AIModel

/** A configuration that runs on [model], falling back to [backups] in the order given. */
fun aiConfiguration(model: AIModel, vararg backups: AIConfiguration): AIConfiguration =
    AIConfiguration(model = model, backups = backups.toList())
