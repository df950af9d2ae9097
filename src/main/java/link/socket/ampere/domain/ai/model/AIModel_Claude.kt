/*
 * Each model is a data object singleton carrying its display name through AIModel.
 */
package link.socket.ampere.domain.ai.model

/** Anthropic's Claude models. */
sealed class AIModel_Claude(override val name: String) : AIModel {
    data object Opus_5 : AIModel_Claude("Claude Opus 5")
    data object Sonnet_5 : AIModel_Claude("Claude Sonnet 5")
}
