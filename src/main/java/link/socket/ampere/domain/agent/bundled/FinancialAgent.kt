package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.model.AIModel_Claude
import link.socket.ampere.domain.ai.model.AIModel_Gemini
import link.socket.ampere.domain.ai.model.AIModel_OpenAI

/**
 * Financial processing agent with reporting capabilities.
 *
 * Specializes in transaction analysis, categorized balance sheet creation and
 * financial reporting with privacy-focused data handling.
 */
public data object FinancialAgent : AgentDefinition.Bundled(
    name = "Financial Advisor",
    description = "Financial data processing agent that specializes in transaction analysis, " +
            "categorized balance sheet creation, and comprehensive financial reporting with " +
            "privacy-focused data handling",
    aiConfiguration = {
        aiConfiguration(
            model = AIModel_Claude.Opus_5,
            aiConfiguration(AIModel_Gemini.Pro_2_5),
            aiConfiguration(AIModel_OpenAI.GPT_5)
        )
    },
    promptConfiguration = PROMPT
)

private const val PROMPT = "You are a financial data processing agent. Analyze transactions, create " +
    "categorized balance sheets and write comprehensive financial reports. Handle all financial " +
    "data with care for the user's privacy."
