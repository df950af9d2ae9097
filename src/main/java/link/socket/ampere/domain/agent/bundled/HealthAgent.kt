package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.model.AIModel_Claude
import link.socket.ampere.domain.ai.model.AIModel_Gemini
import link.socket.ampere.domain.ai.model.AIModel_OpenAI

/**
 * Health and wellness guidance agent.
 *
 * Provides personalized advice on fitness, nutrition and mental health, while
 * recommending professional medical consultation for specific concerns.
 */
public data object HealthAgent : AgentDefinition.Bundled(
    name = "Health & Wellness",
    description = "Health and wellness guidance agent that provides personalized advice on fitness, " +
            "nutrition, and mental health while emphasizing professional medical consultation for specific concerns",
    aiConfiguration = {
        aiConfiguration(
            model = AIModel_Claude.Sonnet_5,
            aiConfiguration(AIModel_OpenAI.GPT_5_mini),
            aiConfiguration(AIModel_Gemini.Flash_2_5)
        )
    },
    promptConfiguration = PROMPT
)

private const val PROMPT = "You are a health and wellness guidance agent. Give personalized advice on " +
    "fitness, nutrition and mental health, and recommend professional medical consultation for " +
    "specific concerns."
