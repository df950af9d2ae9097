/*
 * Reads and writes rows of the PauseStore table through a SqlDriver. Pauses can be inserted,
 * settled once and deleted, and single, open or expired-open rows can be looked up. Reads return
 * Query objects that run their SQL only when executed and listen on the "PauseStore" table. Every
 * write then calls notifyQueries with that table name, so live queries re-run. A pause counts as
 * open while settled_at is NULL, and settling fills response_json and settled_at together.
 */
package link.socket.ampere.db.pause

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class PauseStoreQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0–5, in the SELECT's order. The first four are asserted non-null,
   * so a NULL in any of them throws; response_json and settled_at stay nullable.
   */
  public fun <T : Any> selectPause(correlation_id: String, mapper: (
    correlation_id: String,
    pause_json: String,
    raised_at: Long,
    expires_at: Long,
    response_json: String?,
    settled_at: Long?,
  ) -> T): Query<T> = SelectPauseQuery(correlation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)
    )
  }

  public fun selectPause(correlation_id: String): Query<PauseStore> = selectPause(correlation_id) { correlation_id_, pause_json, raised_at, expires_at, response_json, settled_at ->
    PauseStore(
      correlation_id_,
      pause_json,
      raised_at,
      expires_at,
      response_json,
      settled_at
    )
  }

  /**
   * Open pauses come back soonest-expiring first, and correlation_id breaks ties so the order is
   * stable between runs.
   */
  public fun <T : Any> selectOpenPauses(mapper: (
    correlation_id: String,
    pause_json: String,
    raised_at: Long,
    expires_at: Long,
    response_json: String?,
    settled_at: Long?,
  ) -> T): Query<T> = Query(-295133795, arrayOf("PauseStore"), driver, "PauseStore.sq", "selectOpenPauses", """
  |SELECT correlation_id, pause_json, raised_at, expires_at, response_json, settled_at
  |FROM PauseStore
  |WHERE settled_at IS NULL
  |ORDER BY expires_at ASC, correlation_id ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)
    )
  }

  public fun selectOpenPauses(): Query<PauseStore> = selectOpenPauses { correlation_id, pause_json, raised_at, expires_at, response_json, settled_at ->
    PauseStore(
      correlation_id,
      pause_json,
      raised_at,
      expires_at,
      response_json,
      settled_at
    )
  }

  /**
   * Returns the ids of open pauses whose expires_at is at or before the given time. For example,
   * with open rows expiring at 100 and 200 and an argument of 150, only the first id is returned.
   */
  public fun selectExpiredOpenIds(expires_at: Long): Query<String> = SelectExpiredOpenIdsQuery(expires_at) { cursor ->
    cursor.getString(0)!!
  }

  public fun insertPause(
    correlation_id: String,
    pause_json: String,
    raised_at: Long,
    expires_at: Long,
  ): QueryResult<Long> {
    // New rows always start unsettled, with both response columns NULL, so they show up in
    // selectOpenPauses straight away.
    val result = driver.execute(-1405828317, """
    |INSERT INTO PauseStore(correlation_id, pause_json, raised_at, expires_at, response_json, settled_at)
    |VALUES (?, ?, ?, ?, NULL, NULL)
    """.trimMargin(), 4) {
      bindString(0, correlation_id)
      bindString(1, pause_json)
      bindLong(2, raised_at)
      bindLong(3, expires_at)
    }
    notifyQueries(-1405828317) { emit ->
      emit("PauseStore")
    }
    return result
  }

  public fun settlePause(
    response_json: String?,
    settled_at: Long?,
    correlation_id: String,
  ): QueryResult<Long> {
    // The settled_at IS NULL guard makes settling one-shot. A second call for the same id matches
    // no row, so the first response_json is kept.
    val result = driver.execute(973520849, """
    |UPDATE PauseStore
    |SET response_json = ?, settled_at = ?
    |WHERE correlation_id = ? AND settled_at IS NULL
    """.trimMargin(), 3) {
      bindString(0, response_json)
      // Passing null for settled_at leaves the row open, so it can still be settled by a later
      // call.
      bindLong(1, settled_at)
      bindString(2, correlation_id)
    }
    notifyQueries(973520849) { emit ->
      emit("PauseStore")
    }
    return result
  }

  public fun deletePause(correlation_id: String): QueryResult<Long> {
    // Removes the row whether it is open or settled, and listeners are notified even when no row
    // matched.
    val result = driver.execute(1870464881, """
        |DELETE FROM PauseStore
        |WHERE correlation_id = ?
        """.trimMargin(), 1) {
          bindString(0, correlation_id)
        }
    notifyQueries(1870464881) { emit ->
      emit("PauseStore")
    }
    return result
  }

  /**
   * Fetches the row with the given correlation_id. The query is registered on the whole table, so
   * any insert, settle or delete re-runs it.
   */
  private inner class SelectPauseQuery<out T : Any>(
    public val correlation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("PauseStore", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("PauseStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1087225152, """
    |SELECT correlation_id, pause_json, raised_at, expires_at, response_json, settled_at
    |FROM PauseStore
    |WHERE correlation_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, correlation_id)
    }

    override fun toString(): String = "PauseStore.sq:selectPause"
  }

  /**
   * Holds the cutoff time bound into the expired-open query, which re-runs whenever any PauseStore
   * write notifies the table.
   */
  private inner class SelectExpiredOpenIdsQuery<out T : Any>(
    public val expires_at: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("PauseStore", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("PauseStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1279193185, """
    |SELECT correlation_id
    |FROM PauseStore
    |WHERE settled_at IS NULL AND expires_at <= ?
    |ORDER BY expires_at ASC, correlation_id ASC
    """.trimMargin(), mapper, 1) {
      bindLong(0, expires_at)
    }

    override fun toString(): String = "PauseStore.sq:selectExpiredOpenIds"
  }
}
