/*
 * Data object singletons; toString gives the object name, while name holds the display label.
 */
package link.socket.ampere.domain.ai.model

/** Google's Gemini models. */
sealed class AIModel_Gemini(override val name: String) : AIModel {
    data object Pro_2_5 : AIModel_Gemini("Gemini 2.5 Pro")
    data object Flash_2_5 : AIModel_Gemini("Gemini 2.5 Flash")
}
