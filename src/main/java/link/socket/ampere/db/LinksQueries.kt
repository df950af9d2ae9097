/*
 * Reads and writes stored links (the Links table) and the plugs' grants on them (the LinkGrants
 * table) through a SqlDriver. Reads are Query objects listening on their table; every write
 * notifies the table it changed. A grant counts as active only while its revoked_at is NULL, and
 * revoking sets revoked_at rather than deleting the row.
 */
package link.socket.ampere.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class LinksQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Every stored link, ordered by id.
   */
  public fun <T : Any> selectAllLinks(mapper: (link_id: String, link_json: String) -> T): Query<T> =
      Query(-268760773, arrayOf("Links"), driver, "Links.sq", "selectAllLinks", """
  |SELECT link_id, link_json
  |FROM Links
  |ORDER BY link_id ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAllLinks(): Query<SelectAllLinks> = selectAllLinks(::SelectAllLinks)

  /**
   * The JSON of the link stored under link_id; no row when there is none.
   */
  public fun selectLinkJson(link_id: String): Query<String> = SelectLinkJsonQuery(link_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The ids of the links plug_id holds an active grant on.
   */
  public fun selectGrantedLinkIds(plug_id: String): Query<String> =
      SelectGrantedLinkIdsQuery(plug_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The ids of the plugs holding an active grant on link_id.
   */
  public fun selectGrantHolders(link_id: String): Query<String> =
      SelectGrantHoldersQuery(link_id) { cursor ->
    cursor.getString(0)!!
  }

  public fun upsertLink(
    link_id: String,
    transport: String,
    link_json: String,
    updated_at: Long,
  ): QueryResult<Long> {
    val result = driver.execute(-1368501552, """
        |INSERT OR REPLACE INTO Links(link_id, transport, link_json, updated_at)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, link_id)
          bindString(1, transport)
          bindString(2, link_json)
          bindLong(3, updated_at)
        }
    notifyQueries(-1368501552) { emit ->
      emit("Links")
    }
    return result
  }

  public fun upsertGrant(
    plug_id: String,
    link_id: String,
    granted_at: Long,
  ): QueryResult<Long> {
    // The row is always written with revoked_at NULL, so a revoked grant becomes active again.
    val result = driver.execute(521763078, """
        |INSERT OR REPLACE INTO LinkGrants(plug_id, link_id, granted_at, revoked_at)
        |VALUES (?, ?, ?, NULL)
        """.trimMargin(), 3) {
          bindString(0, plug_id)
          bindString(1, link_id)
          bindLong(2, granted_at)
        }
    notifyQueries(521763078) { emit ->
      emit("LinkGrants")
    }
    return result
  }

  /**
   * Revokes every active grant on link_id; grants already revoked keep their revocation time.
   */
  public fun revokeLinkGrants(revoked_at: Long, link_id: String): QueryResult<Long> {
    val result = driver.execute(1676130910, """
        |UPDATE LinkGrants
        |SET revoked_at = ?
        |WHERE link_id = ? AND revoked_at IS NULL
        """.trimMargin(), 2) {
          bindLong(0, revoked_at)
          bindString(1, link_id)
        }
    notifyQueries(1676130910) { emit ->
      emit("LinkGrants")
    }
    return result
  }

  public fun revokePlugGrant(
    revoked_at: Long,
    plug_id: String,
    link_id: String,
  ): QueryResult<Long> {
    val result = driver.execute(1656839073, """
        |UPDATE LinkGrants
        |SET revoked_at = ?
        |WHERE plug_id = ? AND link_id = ? AND revoked_at IS NULL
        """.trimMargin(), 3) {
          bindLong(0, revoked_at)
          bindString(1, plug_id)
          bindString(2, link_id)
        }
    notifyQueries(1656839073) { emit ->
      emit("LinkGrants")
    }
    return result
  }

  private inner class SelectLinkJsonQuery<out T : Any>(
    public val link_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Links", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Links", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-855258459, """
    |SELECT link_json
    |FROM Links
    |WHERE link_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, link_id)
    }

    override fun toString(): String = "Links.sq:selectLinkJson"
  }

  private inner class SelectGrantedLinkIdsQuery<out T : Any>(
    public val plug_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("LinkGrants", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("LinkGrants", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2133598842, """
    |SELECT link_id
    |FROM LinkGrants
    |WHERE plug_id = ? AND revoked_at IS NULL
    |ORDER BY link_id ASC
    """.trimMargin(), mapper, 1) {
      bindString(0, plug_id)
    }

    override fun toString(): String = "Links.sq:selectGrantedLinkIds"
  }

  private inner class SelectGrantHoldersQuery<out T : Any>(
    public val link_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("LinkGrants", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("LinkGrants", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2099430574, """
    |SELECT plug_id
    |FROM LinkGrants
    |WHERE link_id = ? AND revoked_at IS NULL
    |ORDER BY plug_id ASC
    """.trimMargin(), mapper, 1) {
      bindString(0, link_id)
    }

    override fun toString(): String = "Links.sq:selectGrantHolders"
  }
}
