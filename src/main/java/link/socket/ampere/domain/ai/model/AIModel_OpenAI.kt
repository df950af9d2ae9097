/*
 * Model singletons of a sealed class, so a when over them needs no else branch.
 */
package link.socket.ampere.domain.ai.model

/** OpenAI's GPT models. */
sealed class AIModel_OpenAI(override val name: String) : AIModel {
    data object GPT_5 : AIModel_OpenAI("GPT-5")
    data object GPT_5_mini : AIModel_OpenAI("GPT-5 mini")
}
