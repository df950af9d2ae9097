/*
 * Reads and writes per-plug permission grants in the PlugGrants table through a SqlDriver. Both
 * writes use INSERT OR REPLACE and then notify the "PlugGrants" table. Any live Query from
 * listGrants or countGrant is registered on that table, so its listeners hear about each write. A
 * grant counts as active only while its revoked_at is NULL.
 */
package link.socket.ampere.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class PlugGrantsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns 0 to 2 are read with !! and fail on a SQL NULL, while revoked_at at column 3 may be
   * null and passes through as is.
   */
  public fun <T : Any> listGrants(plug_id: String, mapper: (
    plug_id: String,
    permission_json: String,
    granted_at: Long,
    revoked_at: Long?,
  ) -> T): Query<T> = ListGrantsQuery(plug_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Builds each PlugGrants row directly from the four columns, in table order.
   */
  public fun listGrants(plug_id: String): Query<PlugGrants> = listGrants(plug_id, ::PlugGrants)

  /**
   * Yields 0 when nothing matches. For example, one active row and one revoked row for the same
   * plug and permission give 1.
   */
  public fun countGrant(plug_id: String, permission_json: String): Query<Long> =
      CountGrantQuery(plug_id, permission_json) { cursor ->
    cursor.getLong(0)!!
  }

  public fun upsertGrant(
    plug_id: String,
    permission_json: String,
    granted_at: Long,
  ): QueryResult<Long> {
    // The row is always written with revoked_at NULL, so it is counted as active by countGrant.
    val result = driver.execute(883476753, """
        |INSERT OR REPLACE INTO PlugGrants(plug_id, permission_json, granted_at, revoked_at)
        |VALUES (?, ?, ?, NULL)
        """.trimMargin(), 3) {
          bindString(0, plug_id)
          bindString(1, permission_json)
          bindLong(2, granted_at)
        }
    // Without this emit, existing queries on PlugGrants would not learn that the table changed.
    notifyQueries(883476753) { emit ->
      emit("PlugGrants")
    }
    return result
  }

  /**
   * A null revoked_at writes the row as still active.
   */
  public fun revokeGrant(
    plug_id: String,
    permission_json: String,
    granted_at: Long,
    revoked_at: Long?,
  ): QueryResult<Long> {
    val result = driver.execute(914854426, """
        |INSERT OR REPLACE INTO PlugGrants(plug_id, permission_json, granted_at, revoked_at)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, plug_id)
          bindString(1, permission_json)
          bindLong(2, granted_at)
          bindLong(3, revoked_at)
        }
    notifyQueries(914854426) { emit ->
      emit("PlugGrants")
    }
    return result
  }

  private inner class ListGrantsQuery<out T : Any>(
    public val plug_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PlugGrants", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PlugGrants", listener = listener)
    }

    /**
     * Rows come back oldest grant first, and revoked rows are included.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1452660913, """
    |SELECT plug_id, permission_json, granted_at, revoked_at
    |FROM PlugGrants
    |WHERE plug_id = ?
    |ORDER BY granted_at ASC
    """.trimMargin(), mapper, 1) {
      bindString(0, plug_id)
    }

    override fun toString(): String = "PlugGrants.sq:listGrants"
  }

  private inner class CountGrantQuery<out T : Any>(
    public val plug_id: String,
    public val permission_json: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PlugGrants", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PlugGrants", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(376183017, """
    |SELECT COUNT(*)
    |FROM PlugGrants
    |WHERE plug_id = ? AND permission_json = ? AND revoked_at IS NULL
    """.trimMargin(), mapper, 2) {
      bindString(0, plug_id)
      bindString(1, permission_json)
    }

    override fun toString(): String = "PlugGrants.sq:countGrant"
  }
}
