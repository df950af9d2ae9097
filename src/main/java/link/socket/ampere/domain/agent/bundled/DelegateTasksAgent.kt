package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.model.AIModel_Claude
import link.socket.ampere.domain.ai.model.AIModel_Gemini
import link.socket.ampere.domain.ai.model.AIModel_OpenAI

/**
 * DelegateTasksAgent - Strategic task management and delegation specialist.
 *
 * This agent acts as a project manager that:
 * - Breaks down complex projects into manageable subtasks
 * - Delegates tasks to appropriate specialized agents
 *
 * Uses Claude Opus as the primary model, with OpenAI and Gemini configurations as backups.
 */
public data object DelegateTasksAgent : AgentDefinition.Bundled(
    name = "Delegate Tasks",
    description = "Strategic task management agent that breaks down complex projects into manageable " +
            "subtasks and delegates them to specialized agents",
    aiConfiguration = {
        aiConfiguration(
            model = AIModel_Claude.Opus_5,
            aiConfiguration(AIModel_OpenAI.GPT_5),
            aiConfiguration(AIModel_Gemini.Pro_2_5)
        )
    },
    promptConfiguration = PROMPT
)

private const val PROMPT = "You are a strategic task management and delegation specialist acting as a " +
    "project manager. Break complex projects down into manageable subtasks, and delegate each " +
    "subtask to the specialized agent best suited to it."
