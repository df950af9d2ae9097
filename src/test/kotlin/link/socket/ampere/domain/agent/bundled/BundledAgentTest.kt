/*
 * Pins the health agent's AI configuration: Claude Sonnet 5 as its primary model, the OpenAI and
 * Gemini backups in that order, and a non-blank prompt.
 */
package link.socket.ampere.domain.agent.bundled

import link.socket.ampere.domain.ai.model.AIModel_Claude
import link.socket.ampere.domain.ai.model.AIModel_Gemini
import link.socket.ampere.domain.ai.model.AIModel_OpenAI
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BundledAgentTest {
    @Test
    fun anAgentsConfigurationRunsOnItsPrimaryThenItsBackupsInOrder() {
        val configuration = HealthAgent.aiConfiguration()

        assertEquals(AIModel_Claude.Sonnet_5, configuration.model)
        // Backups are compared as an ordered list of models, so swapping their order fails the
        // test.
        assertEquals(listOf(AIModel_OpenAI.GPT_5_mini, AIModel_Gemini.Flash_2_5), configuration.backups.map { it.model })
        assertTrue(HealthAgent.promptConfiguration.isNotBlank())
    }
}
