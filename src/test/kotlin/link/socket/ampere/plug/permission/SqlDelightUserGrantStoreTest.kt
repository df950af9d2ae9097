/*
 * Tests the SQLDelight store of user permission grants per plug: granting, checking, listing and
 * revoking. Revoking keeps the row with its original grant time and adds a revoke time, so
 * listGrants can report the permission as revoked.
 */
package link.socket.ampere.plug.permission

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import link.socket.ampere.db.Database
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SqlDelightUserGrantStoreTest {
    private val database = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { Database.Schema.create(it); Database(it) }
    private val store = SqlDelightUserGrantStore(database)
    /**
     * Two different permission kinds, so one can stay active while the other is revoked.
     */
    private val network = PlugPermission.NetworkAccess("api.example.test")
    private val files = PlugPermission.FileRead("/tmp/plug")

    @Test
    fun grantsAreListedCheckedAndRevokedKeepingTheirGrantTime() = runBlocking {
        store.grant("plug", network, Instant.fromEpochMilliseconds(100)).getOrThrow()
        store.grant("plug", files, Instant.fromEpochMilliseconds(200)).getOrThrow()
        assertTrue(store.hasGrant("plug", network).getOrThrow())

        store.revoke("plug", network, Instant.fromEpochMilliseconds(300)).getOrThrow()

        assertFalse(store.hasGrant("plug", network).getOrThrow())
        // After network is revoked, listGrants splits the permissions into files as active and
        // network as revoked.
        assertEquals(UserGrants(active = listOf(files), revoked = listOf(network)), store.listGrants("plug").getOrThrow())
        val row = database.plugGrantsQueries.listGrants("plug").executeAsList().first { it.revoked_at != null }
        // The revoked row keeps granted_at 100 from the first grant and records revoked_at 300.
        assertEquals(100L, row.granted_at)
        assertEquals(300L, row.revoked_at)
    }

    @Test
    fun revokingAPermissionNeverGrantedRecordsItAsRevokedAtThatTime() = runBlocking {
        // Revoking a permission that was never granted still writes a row, with granted_at set to
        // the revoke time of 500, so it lists as revoked and hasGrant is false.
        store.revoke("plug", files, Instant.fromEpochMilliseconds(500)).getOrThrow()

        val row = database.plugGrantsQueries.listGrants("plug").executeAsOne()
        assertEquals(500L, row.granted_at)
        assertEquals(UserGrants(active = emptyList(), revoked = listOf(files)), store.listGrants("plug").getOrThrow())
        assertFalse(store.hasGrant("plug", files).getOrThrow())
    }
}
