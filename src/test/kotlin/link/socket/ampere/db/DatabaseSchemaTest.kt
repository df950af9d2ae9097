/*
 * Checks the generated database schema on an in-memory SQLite driver. Creating it yields version 9
 * with the expected tables, and migrating from version 8 to 9 brings back a usable pause store.
 */
package link.socket.ampere.db

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DatabaseSchemaTest {
    private val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)

    /**
     * Reads table names straight from sqlite_master, so the check sees the tables that actually
     * exist rather than relying on generated queries.
     */
    private fun tables(): Set<String> = driver.executeQuery(null, "SELECT name FROM sqlite_master WHERE type = 'table'", { cursor ->
        val names = mutableSetOf<String>()
        while (cursor.next().value) names += cursor.getString(0)!!
        QueryResult.Value(names)
    }, 0).value

    @Test
    fun createMakesAVersion9Database() {
        Database.Schema.create(driver)

        assertEquals(9L, Database.Schema.version)
        assertTrue(
            tables().containsAll(
                setOf("EventStore", "EventStorePruning", "Links", "LinkGrants", "PauseStore", "PlugGrants", "KnowledgeStore", "ToolRegistry"),
            ),
        )
    }

    @Test
    fun migratingAVersion8DatabaseAddsAWorkingPauseStore() {
        Database.Schema.create(driver)
        // Dropping PauseStore after a full create stands in for a version 8 database, since the
        // 8-to-9 migration is what adds that table.
        driver.execute(null, "DROP TABLE PauseStore", 0)

        Database.Schema.migrate(driver, 8, 9)

        val queries = Database(driver).pauseStoreQueries
        queries.insertPause("c1", "{}", 1, 2)
        // The row inserted with 2 as its last value is returned when expired open ids are selected
        // at 2.
        assertEquals(listOf("c1"), queries.selectExpiredOpenIds(2).executeAsList())
    }
}
